package com.ixbenex.chamar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class StatusInternet {

	Context contexto;

	public StatusInternet(Context context){
		this.contexto = context;
	}

	/**
	 * Online only if the mobile or wifi network is connected; other network types
	 * count as offline.
	 */
	public boolean statusConexao(){

		boolean retorno;
		ConnectivityManager cm =
				(ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);

		// devices without a mobile or wifi radio return null for that type
		NetworkInfo movel = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((movel != null && movel.isConnected()) || (wifi != null && wifi.isConnected())){
			retorno = true;
		}else{
			retorno = false;
		}
		return retorno;
	}
}
