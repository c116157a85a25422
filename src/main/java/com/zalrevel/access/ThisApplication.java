/*
 * Application class for this app; it adds nothing to MyApplication.
 */
package com.zalrevel.access;

import com.bridania.master.MyApplication;

public class ThisApplication extends MyApplication { }
