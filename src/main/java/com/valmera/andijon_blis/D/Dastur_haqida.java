package com.valmera.andijon_blis.D;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.net.Endpoints;

public class Dastur_haqida extends AppCompatActivity {
	TextView txt_versiya;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dastur_haqida);
		txt_versiya = findViewById(R.id.txt_versiya);
		// The version comes from the Endpoints constant, not from the installed package info.
		txt_versiya.setText(String.format("Versiya: %s", Endpoints.version));
	}
}
