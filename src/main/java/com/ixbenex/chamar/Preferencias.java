/*
 * Saves and reads string values by key in one private SharedPreferences file, which is reopened on
 * every call.
 */
package com.ixbenex.chamar;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferencias {

	Context contexto;
	private SharedPreferences sharedPreferences;
	private final String PREFS_PRIVATE = "PREFS_PRIVATE";
	
	public Preferencias(Context context){
		this.contexto = context;
	}

	public void GravaPreferencias(String chave,String valor){
		
		this.sharedPreferences = contexto.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = this.sharedPreferences.edit();
		prefsPrivateEditor.putString(chave, valor);
		// commit writes synchronously, so the value is stored by the time this method returns.
		prefsPrivateEditor.commit();
		
	}
	
	public String RecuperaPreferencias(String chave){
		
		String valor;
		this.sharedPreferences = contexto.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
		// A missing key returns the key itself, so an unsaved "nome" reads back as "nome".
		valor = this.sharedPreferences.getString(chave,chave);
		this.sharedPreferences = null;
		return valor;
		
	}

}
