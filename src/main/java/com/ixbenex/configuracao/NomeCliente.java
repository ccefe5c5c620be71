/*
 * Holds one client name, starting from a fixed default until setNomeCliente replaces it.
 */
package com.ixbenex.configuracao;

public class NomeCliente {
    private String nomeCliente = "clienteexemplo";

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

}
