package com.obnotix;

/** Told when one of the engine's network operations has finished. */
interface NetCompleteListener {
    void onNetCompleted();
}
