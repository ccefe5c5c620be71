/*
 * Hosts one WebView that shows either bundled HTML pages or server pages, and exposes this
 * activity to page scripts under the name "chaveMain". Each screen loader builds a query string
 * from the stored preferences "id" and "nome", adding location where the screen needs it, then
 * checks connectivity and loads the URL from UrlSite; when offline it only shows a toast. The
 * field paginaAtual records the last screen requested and decides what the back button does. Login
 * data arrives through recebeDadosUsuarioCadastrado, is saved in Preferencias, and is later sent
 * back to the page script by ouvirPaginaCarregou.
 */
package com.ixbenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixbenex.chamar.MensagemToast;
import com.ixbenex.chamar.PegarLocalizacao;
import com.ixbenex.chamar.Preferencias;
import com.ixbenex.chamar.StatusInternet;
import com.ixbenex.chamar.UrlSite;
import com.ixbenex.chamar.WebviewClient;
import com.ixbenex.configuracao.NomeCliente;

public class MainActivity extends Activity {
    WebView webView;
    /**
     * Screen marker read only by onBackPressed: "V" at start, "P" once the main or logged-in
     * screens are reached, "M" for screens opened from page script.
     */
    String paginaAtual = "V";
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        webView = findViewById(R.id.webViewV);
        webView.setWebViewClient(new WebviewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        
        //onde a pagina html ira encontrar o metodo Java 
        webView.addJavascriptInterface(this, "chaveMain");
        
        //recuperar preferencias
        new Preferencias(this).RecuperaPreferencias("logado");
        carregarTelaPrincipal();
    }

	@Override
	public void onBackPressed() {
		// Traced from start: the first back press turns "V" into "P" and reloads the main screen,
		// and the second one closes the activity. From "M", a back press opens pedidos abertos,
		// which sets "P", so the next back press exits.
		Log.d("mtu", "paginaAtual = " + paginaAtual);
        if ("P".equals(paginaAtual)) {
        	Log.d("mtu", "entrou P paginaAtual = " + paginaAtual);
			new MensagemToast(MainActivity.this).toastLongo("Até breve...");
			finish();
		} 
        else if ("V".equals(paginaAtual)) {
        	Log.d("mtu", "entrou no V paginaAtual = " + paginaAtual);
        	paginaAtual = "P";
        	carregarTelaPrincipal();
		} 
        else {
        	Log.d("mtu", "entrou no else paginaAtual = " + paginaAtual);
			carregarTelaPedidosAbertos();
		}
	}
	
	/**
	 * Chooses the start page by client name. "meleva" and "guinchos" load bundled assets without a
	 * network check. Any other name reads the location and loads mobilePrincipal from the server,
	 * but only when online. paginaAtual is left unchanged here.
	 */
	public void carregarTelaPrincipal(){
		Log.d("mtu", "carregar pagina");
		
		NomeCliente nc = new NomeCliente();
		String client = nc.getNomeCliente();
		Log.d("mtu", "nome cliente " + client);
		if ("meleva".equals(client)){
			webView.loadUrl("file:///android_asset/www/index.html"); 
		}
		else if ("guinchos".equals(client)){
			webView.loadUrl("file:///android_asset/www/indexGuincho.html");
		}
		else{
			//pegar la e lo
			PegarLocalizacao pl = new PegarLocalizacao(MainActivity.this);
			// Index 0 is used as latitude and index 1 as longitude; both go into the URL without
			// encoding.
			String[] laLo = pl.pegarLaLo();
			String la = laLo[0];
			String lo = laLo[1];
			String autAces = "AUT_ACES_PLACEHOLDER";	
			
			Log.d("mtu","paginaAtual = " + paginaAtual);
			
			UrlSite us = new UrlSite();
	    	String urlSite = us.getDominio();
	    	
	    	boolean statusConexao = new StatusInternet(MainActivity.this).statusConexao();
			if(statusConexao){
				// With la "-1.5" and lo "-48.4" the path becomes
				// mobilePrincipal?destino=MN&la=-1.5&lo=-48.4&at= followed by autAces, all
				// appended to the domain.
				webView.loadUrl(urlSite+"mobilePrincipal?destino=MN&la="+la+"&lo="+lo+"&at="+autAces);
			}
			else{
				MensagemToast mensagemToast = new MensagemToast(MainActivity.this);
				Log.d("mtu","Sem internet");
				mensagemToast.toastLongo("Problemas não sua internet...");
			}			
		}
	}
	
	/**
	 * paginaAtual is set to "P" before the connectivity check, so even when offline the next back
	 * press exits. This method is called from onBackPressed on the UI thread and also from bridge
	 * methods on another thread, which is why it loads through carregarUrl.
	 */
	public void carregarTelaPedidosAbertos(){
		//usuario logado
		paginaAtual = "P";
		
		MensagemToast mensagem = new MensagemToast(MainActivity.this);
		mensagem.toastBreve("Aguarde...");
		
		boolean statusConexao = new StatusInternet(MainActivity.this).statusConexao();
		if(statusConexao){
			//recuperar preferencias
			Preferencias preferencias = new Preferencias(MainActivity.this);
			String idS = preferencias.RecuperaPreferencias("id");
			String nomeS = preferencias.RecuperaPreferencias("nome");
			// Only nome is passed through Uri.encode, so a name such as "João Silva" becomes
			// Jo%C3%A3o%20Silva; idS is inserted as stored.
			String u = "idUsuario=" + idS + "&nome=" + Uri.encode(nomeS) + "&valida=VALIDA_PLACEHOLDER";
			Log.d("mtu","dados u = " + u);
			
			UrlSite us = new UrlSite();
	    	String url = us.getPedidosAbertos();
	    	Log.d("mtu","url = " + url);
			// u has no leading separator, so a valid query string forms only if the URL returned
			// by getPedidosAbertos already ends with one.
			carregarUrl(url + u);
		}
		else{
			Log.d("mtu","Sem internet");
			mensagem.toastLongo("Sua internet esta muita lenta...");
		}
	}
	
	/**
	 * Same steps as carregarTelaPedidosAbertos with the sponsorship URL; it is reached from page
	 * script through redirecionarPatrocinio.
	 */
	public void carregarTelaPatrocinio(){
		//usuario logado
		paginaAtual = "P";
		
		MensagemToast mensagem = new MensagemToast(MainActivity.this);
		mensagem.toastBreve("Aguarde...");
		
		boolean statusConexao = new StatusInternet(MainActivity.this).statusConexao();
		if(statusConexao){
			//recuperar preferencias
			Preferencias preferencias = new Preferencias(MainActivity.this);
			String idS = preferencias.RecuperaPreferencias("id");
			String nomeS = preferencias.RecuperaPreferencias("nome");
			String u = "idUsuario=" + idS + "&nome=" + Uri.encode(nomeS) + "&valida=VALIDA_PLACEHOLDER";
			Log.d("mtu","dados u = " + u);
			
			UrlSite us = new UrlSite();
	    	String url = us.getPatrocinio();
			carregarUrl(url + u);
		}
		else{
			Log.d("mtu","Sem internet");
			mensagem.toastLongo("Sua internet esta muita lenta...");
		}
	}
	
	/**
	 * Called from page script on a WebView background thread. Marking "M" makes the back button
	 * lead to pedidos abertos.
	 */
	@JavascriptInterface
	public void carregarTelaChamarMototaxi(){
		paginaAtual = "M";
		Log.d("mtu","vai carregar tela chamar mototaxi");
		
		MensagemToast mensagem = new MensagemToast(MainActivity.this);
		mensagem.toastBreve("Aguarde...");
		
		//recuperar preferencias
		Preferencias preferencias = new Preferencias(MainActivity.this);
		String idS = preferencias.RecuperaPreferencias("id");
		String nomeS = preferencias.RecuperaPreferencias("nome");
		String u = "idUsuario=" + idS + "&nome=" + Uri.encode(nomeS) + "&valida=VALIDA_PLACEHOLDER";
		
		boolean statusConexao = new StatusInternet(MainActivity.this).statusConexao();
		if (statusConexao) {
			//pegar la e lo
			Log.d("mtu","vai pegar la e lo");
			PegarLocalizacao pl = new PegarLocalizacao(MainActivity.this);
			String[] laLo = pl.pegarLaLo();
			String la = laLo[0];
			String lo = laLo[1];
			// Location is appended after the valida parameter, and destino=M always comes last.
			u += "&la=" + la + "&lo=" + lo;
			u += "&destino=M";
			Log.d("mtu","dados u = " + u);
			
			UrlSite us = new UrlSite();
	    	String url = us.getChamar();
			carregarUrl(url + u);
		}
		else{
			Log.d("mtu","Sem internet");
			mensagem.toastLongo("Sua internet esta muita lenta...");
		}
	}
	
	@JavascriptInterface
	public void carregarTelaChamarMototaxiTipo(String tipo){
		paginaAtual = "M";
		Log.d("mtu","vai carregar tela chamar mototaxi tipo = " + tipo);
		
		MensagemToast mensagem = new MensagemToast(MainActivity.this);
		mensagem.toastBreve("Aguarde...");
		
		//recuperar preferencias
		Preferencias preferencias = new Preferencias(MainActivity.this);
		String idS = preferencias.RecuperaPreferencias("id");
		String nomeS = preferencias.RecuperaPreferencias("nome");
		String u = "idUsuario=" + idS + "&nome=" + Uri.encode(nomeS) + "&tipo="+tipo+"&valida=VALIDA_PLACEHOLDER";
		
		boolean statusConexao = new StatusInternet(MainActivity.this).statusConexao();
		if (statusConexao) {
			//pegar la e lo
			Log.d("mtu","vai pegar la e lo");
			PegarLocalizacao pl = new PegarLocalizacao(MainActivity.this);
			String[] laLo = pl.pegarLaLo();
			String la = laLo[0];
			String lo = laLo[1];
			u += "&la=" + la + "&lo=" + lo;
			u += "&destino=M";
			Log.d("mtu","dados u = " + u);
			
			UrlSite us = new UrlSite();
	    	String url = us.getChamar();
			carregarUrl(url + u);
		}
		else{
			Log.d("mtu","Sem internet");
			mensagem.toastLongo("Sua internet esta muita lenta...");
		}
	}
	
	@JavascriptInterface
	public void carregarTelaPedidosFinalizados(){
		paginaAtual = "M";
		Log.d("mtu","vai carregar tela pedidos finalizados");
		
		MensagemToast mensagem = new MensagemToast(MainActivity.this);
		mensagem.toastBreve("Aguarde...");
		
		//recuperar preferencias
		Preferencias preferencias = new Preferencias(MainActivity.this);
		String idS = preferencias.RecuperaPreferencias("id");
		String nomeS = preferencias.RecuperaPreferencias("nome");
		String u = "idUsuario=" + idS + "&nome=" + Uri.encode(nomeS) + "&valida=VALIDA_PLACEHOLDER";
		
		boolean statusConexao = new StatusInternet(MainActivity.this).statusConexao();
		if (statusConexao) {
			Log.d("mtu","dados u = " + u);
			UrlSite us = new UrlSite();
	    	String url = us.getPedidosFinalizados();
			carregarUrl(url + u);
		}
		else{
			Log.d("mtu","Sem internet");
			mensagem.toastLongo("Sua internet esta muita lenta...");
		}
	}
	
	@JavascriptInterface
	public void carregarTelaAlterarDados(){
		paginaAtual = "M";
		Log.d("mtu","vai carregar tela alterar dados");
		
		MensagemToast mensagem = new MensagemToast(MainActivity.this);
		mensagem.toastBreve("Aguarde...");
		
		//recuperar preferencias
		Preferencias preferencias = new Preferencias(MainActivity.this);
		String idS = preferencias.RecuperaPreferencias("id");
		String nomeS = preferencias.RecuperaPreferencias("nome");
		String u = "idUsuario=" + idS + "&nome=" + Uri.encode(nomeS) + "&valida=VALIDA_PLACEHOLDER";
		
		boolean statusConexao = new StatusInternet(MainActivity.this).statusConexao();
		if (statusConexao) {
			Log.d("mtu","dados u = " + u);
			UrlSite us = new UrlSite();
	    	String url = us.getAlterarDados();
			carregarUrl(url + u);
		}
		else{
			Log.d("mtu","Sem internet");
			mensagem.toastLongo("Sua internet esta muita lenta...");
		}
	}
	
	@JavascriptInterface
	public void recebeDadosUsuarioCadastrado(String id, String nome, String email, String senha){
		Log.d("mtu","dados = " + id + nome + email);
		
		//gravar preferencias
		Preferencias preferencias = new Preferencias(MainActivity.this);
		preferencias.GravaPreferencias("id", id);
		preferencias.GravaPreferencias("nome", nome);
		preferencias.GravaPreferencias("email", email);
		preferencias.GravaPreferencias("senha", senha);
		preferencias.GravaPreferencias("logado", "S");
		
		//direcionar a tela de pedidos abertos
		carregarTelaPedidosAbertos();
	}
	
	@JavascriptInterface
	public void redirecionarPedidosAbertos(){
		Log.d("mtu","redirecionar pedidos abertos");
		carregarTelaPedidosAbertos();
	}
	
	@JavascriptInterface
	public void redirecionarPatrocinio(){
		Log.d("mtu","redirecionar patrocinio");
		carregarTelaPatrocinio();
	}
	
	@JavascriptInterface
	public void sair(){
		Log.d("mtu","sair");
		new MensagemToast(MainActivity.this).toastLongo("Até breve...");
		new Preferencias(MainActivity.this).GravaPreferencias("logado", "N");
		finish();
	}
	
	@JavascriptInterface
	public void sairDois(){
		Log.d("mtu","sair dois");
		new MensagemToast(MainActivity.this).toastLongo("Até breve...");
		new Preferencias(MainActivity.this).GravaPreferencias("logado", "N");
	}

	@JavascriptInterface
	public void ouvirPaginaCarregou(){
		Log.d("mtu","pagina carregou");
		Preferencias preferencias = new Preferencias(MainActivity.this);
		String email = preferencias.RecuperaPreferencias("email");
		String senha = preferencias.RecuperaPreferencias("senha");
		enviarEmailParaTela(email, senha);
	}
	
	public void enviarEmailParaTela(final String email, final String senha) {
		Log.d("mtu","envia email para tela " + email);
		runOnUiThread(new Runnable() {
			public void run() {
				// so as paginas do proprio app, no servidor ou nos assets, recebem o email e a senha
				String pagina = webView.getUrl();
				// The URL is read on the UI thread when the Runnable runs, not when the request
				// was made. getUrl can be null before any page has loaded, and in that case
				// nothing is sent.
				if (pagina != null && (pagina.startsWith(new UrlSite().getDominio()) || pagina.startsWith("file:///android_asset/"))) {
					// A senha of a'b is written as a\'b, so the single-quoted literal stays
					// closed. A null value comes back null from escaparJs, and string
					// concatenation then writes the text null into the call.
					webView.loadUrl("javascript:recebeEmailAndroid('" + escaparJs(email) + "','" + escaparJs(senha) + "');");
				}
			}
		});
	}

	// a ponte chaveMain roda fora da thread da tela, e o WebView so aceita chamadas nela
	private void carregarUrl(final String url) {
		// Posting to the UI thread means the load happens later, after the calling bridge method
		// has already returned.
		runOnUiThread(new Runnable() {
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	// escapa o texto para uso dentro de uma string JavaScript entre aspas simples
	private static String escaparJs(String valor) {
		// Null is passed through so callers decide how to render it.
		if (valor == null) {
			return null;
		}
		// Backslashes are doubled first; if that ran after the quote step, the backslash added
		// before each quote would be doubled too. For example, a\b'c becomes a\\b\'c.
		return valor.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r");
	}
}
