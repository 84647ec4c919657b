/*
 * Concrete live sharing fragment; all of its behaviour comes from AbsLiveSharingFragment.
 */
package com.belrazo.binder.ui.meet;

public class LiveSharingFragment extends AbsLiveSharingFragment {


}
