/*
 * Receives the picked date-time; cancelling does nothing unless overridden.
 */
package com.garrivo.datetime;

import java.util.Date;

public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel(){
        //Do nothing
    }
}
