package app.text;

import java.util.EventObject;

/*************************************************************************
 * Event carrying an error code, a message and a detail text.
 */
public class ErrorEvent extends EventObject
{
    public int errorCode = 0;
    public String errorMessage = null;
    public String errorDetail = null;

    public ErrorEvent(Object src)
    {
        super(src);
    }
}
