/**
 * Stand-in for RecyclerView Animators 2.x (the support-library line is not served by any
 * registry): the support DefaultItemAnimator already fades added items in and removed ones out.
 */
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class FadeInAnimator extends DefaultItemAnimator {
}
