package com.zalmelix.utils;

import java.io.File;

public interface ExpansionFileListener {
	/** Both expansion files were found at their recorded sizes. */
	public void onExpansionFiles(File main, File patch);

	/** The check or the download has finished. */
	public void onComplete();
}
