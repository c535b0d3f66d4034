/*
 * An empty class that declares only the type, with no members.
 */
package com.telvavo.sunshinereader.activity.dialogs;

public class UpdatingSoftDialog {
}
