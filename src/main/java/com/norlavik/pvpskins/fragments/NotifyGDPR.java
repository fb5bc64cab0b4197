package com.norlavik.pvpskins.fragments;

/**
 * The user's answer to the consent dialog: 1 agrees, 0 disagrees.
 */
public class NotifyGDPR
{

    public int message;

    public NotifyGDPR(int message) {
        this.message = message;
    }
}
