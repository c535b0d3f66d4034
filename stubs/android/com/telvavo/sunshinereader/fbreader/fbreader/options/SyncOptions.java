// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.fbreader.fbreader.options;

/** This engine has no book sync service, so there is nothing to configure. */
public class SyncOptions {
}
