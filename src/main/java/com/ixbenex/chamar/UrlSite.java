/*
 * Holds the server base address and the endpoint addresses built from it. Each endpoint ends in a
 * query-string separator so callers can append parameters. Every value has its own getter and
 * setter.
 */
package com.ixbenex.chamar;

public class UrlSite {

	private String dominio = "http://servidor.example/";
	/**
	 * The endpoint fields are concatenated once, at construction, so a later setDominio leaves
	 * them pointing at the original base.
	 */
	private String pedidosAbertos = dominio+"pedidosAbertosApp.php?";
	private String pedidosFinalizados = dominio+"pedidosFinalizados.php?";
	/**
	 * This one climbs two directory levels above the base path before naming its script.
	 */
	private String chamar = dominio+"../../endServico.php?";
	private String alterarDados = dominio+"clienteAlterarDados.php?";
	private String patrocinio = dominio+"patrocinio.php?";
	
	
	public String getDominio() {
		return dominio;
	}
	public void setDominio(String dominio) {
		this.dominio = dominio;
	}
	
	public String getPedidosAbertos() {
		return pedidosAbertos;
	}
	public void setPedidosAbertos(String pedidosAbertos) {
		this.pedidosAbertos = pedidosAbertos;
	}
	
	public String getPedidosFinalizados() {
		return pedidosFinalizados;
	}
	public void setPedidosFinalizados(String pedidosFinalizados) {
		this.pedidosFinalizados = pedidosFinalizados;
	}
	
	public String getChamar() {
		return chamar;
	}
	public void setChamar(String chamar) {
		this.chamar = chamar;
	}
	
	public String getAlterarDados() {
		return alterarDados;
	}
	public void setAlterarDados(String alterarDados) {
		this.alterarDados = alterarDados;
	}

	public String getPatrocinio() {
		return patrocinio;
	}
	public void setPatrocinio(String patrocinio) {
		this.patrocinio = patrocinio;
	}
	
}
