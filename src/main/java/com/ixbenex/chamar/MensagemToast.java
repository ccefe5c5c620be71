/*
 * Shows toast messages through the given Context's application context, long for toastLongo and
 * short for toastBreve.
 */
package com.ixbenex.chamar;

import android.content.Context;
import android.widget.Toast;

public class MensagemToast {
	Context contexto;

	public MensagemToast(Context context){
		this.contexto = context;
	}

	public void toastLongo(String msg){
		Toast.makeText(contexto.getApplicationContext(), msg,
				Toast.LENGTH_LONG).show();
	}

	public void toastBreve(String msg){
		Toast.makeText(contexto.getApplicationContext(), msg,
				Toast.LENGTH_SHORT).show();
	}
}
