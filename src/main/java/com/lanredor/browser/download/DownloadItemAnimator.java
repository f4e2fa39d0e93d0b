package com.lanredor.browser.download;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Animates the download rows; DownloadingFragment fills the gap behind rows that move.
 */
public class DownloadItemAnimator extends DefaultItemAnimator {
}
