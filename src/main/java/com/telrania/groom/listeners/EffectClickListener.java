/*
 * Callback interface whose one method receives an integer list position.
 */
package com.telrania.groom.listeners;

public interface EffectClickListener {
    void onRvEffectsClick(int position);
}
