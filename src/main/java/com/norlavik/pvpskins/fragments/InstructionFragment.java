package com.norlavik.pvpskins.fragments;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norlavik.pvpskins.R;

/**
 * The instructions screen: how to use a saved skin in Minecraft.
 */
public class InstructionFragment extends AppCompatActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
    }
}
