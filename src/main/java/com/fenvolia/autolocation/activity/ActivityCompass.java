/*
 * Shows a live compass heading from the accelerometer and magnetometer and lets the user record
 * two headings, which become the activity result. Listening runs only between onResume and
 * onPause. Each reading replaces the cached vector for its sensor type, and once both vectors
 * exist the rotation matrix gives azimuth in whole degrees plus pitch and roll in radians. These
 * values are posted to the screen through MainThreadPoster. The mark buttons copy the current
 * azimuth into firstMark or secondMark, and Done passes both to HeadingResult and finishes.
 */
package com.fenvolia.autolocation.activity;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvolia.autolocation.R;
import com.fenvolia.common.MainThreadPoster;

import compass.HeadingResult;

public class ActivityCompass extends Activity implements SensorEventListener {

    private SensorManager sensorManager;
    Sensor accelerometer;
    Sensor magnetometer;
    TextView azimuthText;
    TextView pitchText;
    TextView rollText;
    TextView savedHeadingOneText;
    TextView savedHeadingTwoText;
    Button markFirstButton;
    Button markSecondButton;
    Button doneButton;

    /**
     * Latest reading of each sensor. Both must be non-null before any heading is computed, so
     * nothing shows until each sensor has reported at least once.
     */
    float[] gravityValues = null;
    float[] geomagneticValues = null;
    /**
     * Null until the first successful rotation matrix. Marks can't be taken before then.
     */
    Integer azimuth;
    /**
     * Set by the mark buttons. Each stays null if its button was never pressed after a heading
     * existed, and is then passed to HeadingResult as null.
     */
    Integer firstMark;
    Integer secondMark;
    MainThreadPoster mainThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        mainThread = new MainThreadPoster();
        this.azimuthText = findViewById(R.id.text_azimuth);
        this.pitchText = findViewById(R.id.text_pitch);
        this.rollText = findViewById(R.id.text_roll);
        this.markFirstButton = findViewById(R.id.button_mark_first);
        this.markSecondButton = findViewById(R.id.button_mark_second);
        this.doneButton = findViewById(R.id.button_done);
        this.savedHeadingOneText = findViewById(R.id.text_saved_heading_one);
        this.savedHeadingTwoText = findViewById(R.id.text_saved_heading_two);

        this.markFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press before the first heading does nothing, leaving any earlier mark in
                // place.
                if (ActivityCompass.this.azimuth == null) return;
                firstMark = ActivityCompass.this.azimuth;
                mainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompass.this.savedHeadingOneText.setText(Integer.toString(firstMark) + "\u00ba");
                    }
                });
            }
        });

        this.markSecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompass.this.azimuth == null) return;
                secondMark = ActivityCompass.this.azimuth;
                mainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompass.this.savedHeadingTwoText.setText(Integer.toString(secondMark) + "\u00ba");
                    }
                });
            }
        });

        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks go in as secondMark then firstMark. Done has no check, so it can finish
                // with one or both still null.
                ActivityCompass.this.setResult(RESULT_OK, new HeadingResult(secondMark, firstMark));
                ActivityCompass.this.finish();
            }
        });

        this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters this listener from every sensor, so no readings arrive while paused.
        // onResume registers both again at the UI delay rate.
        this.sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_UI);
        this.sensorManager.registerListener(this, this.magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the vector for the sending sensor changes and the other keeps its last value, so
        // each computation pairs the newest reading of each type.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravityValues = event.values;
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagneticValues = event.values;
        }

        if (gravityValues != null && geomagneticValues != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            // When getRotationMatrix reports failure, the heading and the display keep their
            // previous values.
            boolean success = SensorManager.getRotationMatrix(R, I, gravityValues, geomagneticValues);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // orientation[0] is in radians from -π to π, so the azimuth lies in -180..180. For
                // example 0.7854 rad becomes 45.0 degrees and rounds to 45, and -1.5708 rad
                // becomes -90.
                this.azimuth = (int) Math.round(Math.toDegrees(orientation[0]));
                final float pitch = orientation[1];
                final float roll = orientation[2];

                mainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // azimuth is read when the Runnable runs, not when it was posted, so a
                        // later reading may already have replaced it.
                        ActivityCompass.this.azimuthText.setText(Integer.toString(azimuth) + "\u00ba");
                        ActivityCompass.this.pitchText.setText(Float.toString(pitch));
                        ActivityCompass.this.rollText.setText(Float.toString(roll));
                    }
                });
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
