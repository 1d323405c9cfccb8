/*
 * A ScrollView subclass adding no behavior; having only the Context constructor, it cannot be
 * inflated from layout XML.
 */
package com.valmetec.view;

import android.content.Context;
import android.widget.ScrollView;

public class NoEdgeGlowTopScrollView extends ScrollView {

	   public NoEdgeGlowTopScrollView(Context context) {
	            super(context);
	   }


}
