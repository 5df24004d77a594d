/*
 * Callback through which a caller reports a selected help article by its position.
 */
package com.privenex.tiltscroll.ui.fragments;

interface HelpArticleListener {
    void onHelpArticleSelected(int pos);
}
