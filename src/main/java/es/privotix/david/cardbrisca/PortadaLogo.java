/*
 * Splash screen that shows its layout, then after DURACION_SPLASH milliseconds opens Welcome and
 * finishes itself, so back navigation does not return to it.
 */
package es.privotix.david.cardbrisca;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class PortadaLogo extends Activity {

	// duración en milisegundos
    private final int DURACION_SPLASH = 2000;
    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portadalogo);
 
		// Created on the UI thread, so the Runnable also runs there.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run(){	
				Intent intent =new Intent(PortadaLogo.this, Welcome.class);
        		PortadaLogo.this.startActivity(intent);	
	    		PortadaLogo.this.finish();
	        }
		}, this.DURACION_SPLASH);
	}
}
