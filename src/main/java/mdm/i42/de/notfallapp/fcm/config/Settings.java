/*
 * Module settings; pushIt defaults to 0 unless Module.create overwrites it.
 */
package mdm.i42.de.notfallapp.fcm.config;

public class Settings {

    public String[] countires;
    public int pushIt = 0;
}
