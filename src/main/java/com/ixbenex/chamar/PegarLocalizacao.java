/*
 * Reads the device's last known position and returns it as a two-element string array, with
 * latitude first and longitude second. The network provider is tried first. The GPS provider is
 * tried only when the network gave no latitude and GPS is enabled. No new fix is requested, so the
 * result is always a cached position.
 */
package com.ixbenex.chamar;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

public class PegarLocalizacao {

	Context contexto;

	public PegarLocalizacao(Context context){
		this.contexto = context;
	}
	
	public String[] pegarLaLo(){

        // Define a resposta
        Log.d("mtu", "metodo pegarLaLo");
        double la = 0;
        double lo = 0;
        String[] retorno = new String[2];

        // These stay null until a provider supplies a position, and a null latitude is what
        // triggers the GPS fallback.
        String lat=null;
        String longit=null;
        
        
        LocationManager lm = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);

        Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        
        try {
        	
        	// getting GPS status
        	boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        	
            // First get location from Network Provider
            	try{
                	// A null network location throws here and the empty catch swallows it, leaving
                	// lat null; latitude -23.5 would become "-23.5".
                	location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    la = location.getLatitude();
                    lo = location.getLongitude();
                    lat = String.valueOf(la);
                    longit = String.valueOf(lo);
            	}catch(Exception e){}

                // If GPS enabled, get latitude/longitude using GPS Services
                if (("".equals(lat) || lat==null) && isGPSEnabled){
                	Log.d("mtu"," gps ok  ");
                	// a null location falls through to the outer catch and yields "0.00"
                	location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                	la = location.getLatitude();
                	lo = location.getLongitude();
                	lat = String.valueOf(la);
                	longit = String.valueOf(lo);
                	Log.d("mtu"," pegar la e lo 1 = "+lat+" - "+longit);
                }

              Log.d("mtu"," pegar la e lo 3  = "+lat+" - "+longit);
                
        }catch(Exception e){
        	Log.d("mtu","erro pegar la e lo catch = "+e);
        	lat = "0.00";
        	longit = "0.00";
        }
        
        // If the network gave nothing and GPS is disabled, both entries come back null rather than
        // "0.00".
        retorno[0] = lat;
        retorno[1] = longit;
		return retorno;
	}
	
}
