/*
 * Holder subclass with public text view and image view references for an expert list row.
 */
package com.valmetec.listsuite.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.valmetec.view.Holder;

public class ExpertListHolder extends Holder{
    
    public TextView posi;

    public TextView zhiwei;
    
    public TextView name;
    
    public ImageView head;
    
    public TextView desc;
}
