/*
 * Robolectric tests for MainActivity that set the shadow location and connectivity services, then
 * run the activity through its controller. They call its bridge and navigation methods and check
 * the results in three places: the WebView's last loaded URL, the "PREFS_PRIVATE" preferences and
 * the latest toast. The location fix and the network state must be set before `iniciar()` wherever
 * the startup URL depends on them. This is because `setup()` runs the activity lifecycle that
 * loads the first page.
 */
package com.ixbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.ixbenex.chamar.PegarLocalizacao;
import com.ixbenex.chamar.WebviewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * JUnit builds a new instance for each test, so every test gets its own controller, activity and
 * shadow state.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String DOMINIO = "http://servidor.example/";
	private static final String USUARIO = "idUsuario=7&nome=Ana&valida=VALIDA_PLACEHOLDER";
	/**
	 * This expands to DOMINIO followed by "pedidosAbertosApp.php?idUsuario=7&...", the page that
	 * every logged-in flow in these tests ends on.
	 */
	private static final String PEDIDOS_ABERTOS = DOMINIO + "pedidosAbertosApp.php?" + USUARIO;

	/**
	 * `controller.get()` only hands back the activity instance, and `onCreate` does not run until
	 * `setup()`. Until then the tests can prepare its system services.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
	private final MainActivity activity = controller.get();

	private ShadowLocationManager localizacao() {
		return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * A null latitude stores a null last-known location, which simulates a provider with no fix.
	 * When la is non-null, lo must also be non-null, or unboxing it throws.
	 */
	private void fixar(String provider, Double la, Double lo) {
		Location location = null;
		if (la != null) {
			location = new Location(provider);
			location.setLatitude(la);
			location.setLongitude(lo);
		}
		localizacao().setLastKnownLocation(provider, location);
	}

	/**
	 * This clears both the mobile and the Wi-Fi entries, so the activity's connectivity check
	 * finds no network.
	 */
	private void semInternet() {
		ShadowConnectivityManager cm =
				shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	/** Starts the app, the network provider's last fix at -23.5, -46.6. */
	private void iniciar() {
		// The fix is set before `setup()` because the startup URL embeds it as la=-23.5&lo=-46.6.
		fixar(LocationManager.NETWORK_PROVIDER, -23.5, -46.6);
		controller.setup();
	}

	private void entrar() {
		// The arguments are id, nome, email and senha, in the same order as the preference keys
		// checked after login.
		activity.recebeDadosUsuarioCadastrado("7", "Ana", "ana@exemplo.com", "s3nha");
	}

	/** Calls chaveMain as the WebView does, on its own thread: the page changes only once the UI thread runs. */
	private void pelaPonte(Runnable chamada) throws InterruptedException {
		String antes = urlCarregada();
		HandlerThread ponte = new HandlerThread("JavaBridge");
		ponte.start();
		new Handler(ponte.getLooper()).post(chamada);
		// `quitSafely` still runs the call already posted before the looper stops, and `join`
		// waits for it. The assertion then proves that nothing was loaded from the bridge thread
		// itself.
		ponte.quitSafely();
		ponte.join();
		assertEquals(antes, urlCarregada());
		// Idling the main looper runs the UI work that the bridge call posted, which is when the
		// new URL appears.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String urlCarregada() {
		// This returns null when nothing has loaded yet, as the no-internet startup test relies
		// on.
		return shadowOf(activity.webView).getLastLoadedUrl();
	}

	private String preferencia(String chave) {
		return activity.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).getString(chave, null);
	}

	// the start command of the README: the app opens on the main screen with the device's location
	@Test
	public void abrirAppCarregaTelaPrincipal() {
		iniciar();
		// The startup URL is DOMINIO + "mobilePrincipal?destino=MN", then the network fix as
		// la=-23.5&lo=-46.6, then the at parameter.
		assertEquals(DOMINIO + "mobilePrincipal?destino=MN&la=-23.5&lo=-46.6&at=AUT_ACES_PLACEHOLDER", urlCarregada());
		assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
		assertTrue(activity.webView.getSettings().getDomStorageEnabled());
		assertTrue(shadowOf(activity.webView).getWebViewClient() instanceof WebviewClient);
		assertSame(activity, shadowOf(activity.webView).getJavascriptInterface("chaveMain"));
	}

	@Test
	public void abrirAppSemInternetAvisaENaoCarrega() {
		semInternet();
		iniciar();
		assertEquals("Problemas não sua internet...", ShadowToast.getTextOfLatestToast());
		assertNull(urlCarregada());
	}

	@Test
	public void localizacaoPrefereRedeDepoisGps() {
		// The network fix from `iniciar()` stays in place, so the first read below comes from the
		// network provider even though GPS also has a fix.
		iniciar();
		PegarLocalizacao pl = new PegarLocalizacao(activity);
		localizacao().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		fixar(LocationManager.GPS_PROVIDER, 1.5, 2.5);
		assertEquals(Arrays.asList("-23.5", "-46.6"), Arrays.asList(pl.pegarLaLo()));

		fixar(LocationManager.NETWORK_PROVIDER, null, null);
		assertEquals(Arrays.asList("1.5", "2.5"), Arrays.asList(pl.pegarLaLo()));

		fixar(LocationManager.GPS_PROVIDER, null, null);
		// With GPS enabled but neither provider holding a fix, `pegarLaLo` returns the strings
		// "0.00". With GPS disabled it returns nulls.
		assertEquals(Arrays.asList("0.00", "0.00"), Arrays.asList(pl.pegarLaLo()));

		localizacao().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals(Arrays.asList(null, null), Arrays.asList(pl.pegarLaLo()));
	}

	@Test
	public void entrarGravaDadosEAbrePedidosAbertos() throws InterruptedException {
		iniciar();
		// This goes through the bridge because `recebeDadosUsuarioCadastrado` loads the pedidos
		// page only once the UI thread runs.
		pelaPonte(this::entrar);
		assertEquals("7", preferencia("id"));
		assertEquals("Ana", preferencia("nome"));
		assertEquals("ana@exemplo.com", preferencia("email"));
		assertEquals("s3nha", preferencia("senha"));
		assertEquals("S", preferencia("logado"));
		assertEquals(PEDIDOS_ABERTOS, urlCarregada());
	}

	@Test
	public void paginasDoUsuarioLevamSeusDados() {
		iniciar();
		entrar();
		activity.redirecionarPatrocinio();
		assertEquals(DOMINIO + "patrocinio.php?" + USUARIO, urlCarregada());
		activity.redirecionarPedidosAbertos();
		// `redirecionarPedidosAbertos` alone shows "Aguarde..." before loading, and the other page
		// methods load directly.
		assertEquals("Aguarde...", ShadowToast.getTextOfLatestToast());
		assertEquals(PEDIDOS_ABERTOS, urlCarregada());
		activity.carregarTelaPedidosFinalizados();
		assertEquals(DOMINIO + "pedidosFinalizados.php?" + USUARIO, urlCarregada());
		activity.carregarTelaAlterarDados();
		assertEquals(DOMINIO + "clienteAlterarDados.php?" + USUARIO, urlCarregada());
	}

	@Test
	public void chamarMototaxiLevaUsuarioELocalizacao() throws InterruptedException {
		iniciar();
		entrar();
		pelaPonte(activity::carregarTelaChamarMototaxi);
		// User pages append their query to DOMINIO after a page name. The mototaxi page also adds
		// the stored fix and destino=M.
		assertEquals(DOMINIO + "../../endServico.php?" + USUARIO + "&la=-23.5&lo=-46.6&destino=M", urlCarregada());
		activity.carregarTelaChamarMototaxiTipo("2");
		// With a tipo, the parameter goes between nome and valida: ...nome=Ana&tipo=2&valida=...
		assertEquals(DOMINIO + "../../endServico.php?idUsuario=7&nome=Ana&tipo=2&valida=VALIDA_PLACEHOLDER"
				+ "&la=-23.5&lo=-46.6&destino=M", urlCarregada());
	}

	@Test
	public void semInternetAsPaginasAvisamENaoCarregam() {
		iniciar();
		String principal = urlCarregada();
		semInternet();
		// Every page method checks connectivity first. Without a network, each one shows the
		// slow-internet toast and leaves the main URL loaded.
		for (Runnable pagina : Arrays.<Runnable>asList(activity::redirecionarPedidosAbertos,
				activity::redirecionarPatrocinio, activity::carregarTelaChamarMototaxi,
				() -> activity.carregarTelaChamarMototaxiTipo("2"), activity::carregarTelaPedidosFinalizados,
				activity::carregarTelaAlterarDados)) {
			pagina.run();
			assertEquals("Sua internet esta muita lenta...", ShadowToast.getTextOfLatestToast());
			assertEquals(principal, urlCarregada());
		}
	}

	@Test
	public void sairDesligaEFecha() {
		iniciar();
		entrar();
		// `sairDois` logs out and shows the goodbye toast but keeps the activity open, whereas
		// `sair` below also finishes it.
		activity.sairDois();
		assertEquals("Até breve...", ShadowToast.getTextOfLatestToast());
		assertEquals("N", preferencia("logado"));
		assertFalse(activity.isFinishing());
		// Logging in again sets "logado" back to "S", so the next assertion proves that `sair`
		// itself resets it.
		entrar();
		activity.sair();
		assertEquals("N", preferencia("logado"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void paginaCarregadaRecebeEmailESenhaEscapados() throws InterruptedException {
		iniciar();
		pelaPonte(activity::ouvirPaginaCarregou);
		// Before any login, the page receives the literal words email and senha.
		assertEquals("javascript:recebeEmailAndroid('email','senha');", urlCarregada());
		activity.recebeDadosUsuarioCadastrado("7", "Ana", "o'neil\\x", "l1\nl2\r");
		activity.ouvirPaginaCarregou();
		// Escaping traced: the quote in o'neil becomes \', the backslash becomes \\, and the
		// newline and carriage return become \n and \r inside the quoted arguments.
		assertEquals("javascript:recebeEmailAndroid('o\\'neil\\\\x','l1\\nl2\\r');", urlCarregada());
		// a page of another site, reached by a link, gets nothing
		shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "http://outro.example/");
		// The client has just loaded the other site into the WebView. `ouvirPaginaCarregou` then
		// loads nothing, so that URL stays last.
		activity.ouvirPaginaCarregou();
		assertEquals("http://outro.example/", urlCarregada());
	}

	@Test
	public void voltarRecarregaPrincipalDepoisFecha() {
		iniciar();
		// This changes the fix after startup. The first back press rebuilds the main URL from the
		// current fix, and `Double.toString` gives "3.0" and "4.0".
		fixar(LocationManager.NETWORK_PROVIDER, 3.0, 4.0);
		activity.onBackPressed();
		assertEquals(DOMINIO + "mobilePrincipal?destino=MN&la=3.0&lo=4.0&at=AUT_ACES_PLACEHOLDER", urlCarregada());
		assertFalse(activity.isFinishing());
		// A second back press while already on the main page shows the goodbye toast and finishes
		// the activity.
		activity.onBackPressed();
		assertEquals("Até breve...", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void voltarDeOutraTelaAbrePedidosAbertos() {
		iniciar();
		entrar();
		activity.carregarTelaPedidosFinalizados();
		// Back from any other page returns to pedidos abertos instead of closing.
		activity.onBackPressed();
		assertEquals(PEDIDOS_ABERTOS, urlCarregada());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void erroNaPaginaAvisaEReabreApp() {
		iniciar();
		WebViewClient cliente = shadowOf(activity.webView).getWebViewClient();
		// Any load error shows the apology toast and starts MainActivity again, which the shadow
		// records as the next started intent.
		cliente.onReceivedError(activity.webView, -2, "falhou", DOMINIO);
		assertEquals("Desculpe ocorreu algum erro", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void linkSeguidoNaPaginaCarregaNoWebView() {
		iniciar();
		WebViewClient cliente = shadowOf(activity.webView).getWebViewClient();
		// A link followed on the page is loaded into the same WebView rather than handed to
		// another app.
		cliente.shouldOverrideUrlLoading(activity.webView, DOMINIO + "ajuda.php");
		assertEquals(DOMINIO + "ajuda.php", urlCarregada());
	}
}
