package com.valmera.andijon_blis.Sozlama;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.valmera.andijon_blis.D.Dastur_haqida;
import com.valmera.andijon_blis.R;

/**
 * The settings screen of the home screen's btn_sozlama; it leads to the about screen.
 */
public class Sozlama_oyna extends AppCompatActivity {
    Button btn_dastur_haqida;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sozlama_oyna);
        btn_dastur_haqida = findViewById(R.id.btn_dastur_haqida);
        btn_dastur_haqida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Sozlama_oyna.this, Dastur_haqida.class));
            }
        });
    }
}
