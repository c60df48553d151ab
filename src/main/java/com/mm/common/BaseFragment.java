/*
 * Empty fragment base; every behavior comes from RoboGuice's RoboFragment.
 */
package com.mm.common;

import roboguice.fragment.RoboFragment;

public class BaseFragment extends RoboFragment {

}
