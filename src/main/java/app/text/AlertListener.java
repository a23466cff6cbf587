/*
 * Callback interface extending ConnectionListener. Alerts and notices each come as a bare code, a
 * code with text, or a titled event with a level, alongside flag, message and record callbacks.
 */
package app.text;

public interface AlertListener extends ConnectionListener {

void onAlert(int code);

void onAlertText(int code, String message);

void onEvent(String title, int level, String message);

void onFlags(String flags, boolean[] errors);

void onMessage(String param1, String param2);

void onNotice(int code);

void onNoticeEvent(String title, int level, String message);

void onNoticeText(int code, String message);

void onRecord(String param1, String param2, String param3, String param4, String param5, boolean flag);

}
