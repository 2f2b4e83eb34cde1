package com.zalmelix.mom;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The service that downloads the expansion files, declared in AndroidManifest.xml.
 */
public class ExpansionFileDownloaderService extends DownloaderService {
}
