package br.com.talsator.xair;

import androidx.appcompat.app.AppCompatActivity;

// Named by NotificationApiHelper; this version of the app has no such screen.
public class Gain extends AppCompatActivity {}
