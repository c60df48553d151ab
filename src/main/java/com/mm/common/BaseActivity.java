/*
 * Empty activity base; every behavior comes from RoboGuice's RoboActivity.
 */
package com.mm.common;

import roboguice.activity.RoboActivity;

public class BaseActivity  extends RoboActivity{
}
