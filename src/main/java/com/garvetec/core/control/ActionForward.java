package com.garvetec.core.control;

/* com.torbefen.control.ActionForward 와 같은 것 */
public class ActionForward extends com.torbefen.control.ActionForward
{
}
