/*
 * Reads a fixed set of settings from a ConfigSource once, in the constructor, into final fields.
 * These are five boolean flags parsed from strings, several lists and maps, and three strings.
 */
package app.text;

import config.ConfigSource;

import java.util.List;
import java.util.Map;

public class ProtocolSettings
{
  public static final String keyEnabled = ChallengeHelper.combineInts(0, 41, 13);
  public static final String keyStrict = ChallengeHelper.combineInts(41, 30, 93);
  public static final String keyRequired = ChallengeHelper.combineInts(71, 22, 100);
  public static final String keyVerbose = ChallengeHelper.combineInts(93, 26, 52);
  public static final String keyDebug = ChallengeHelper.combineInts(119, 29, 1);
  public static final String keyHost = ChallengeHelper.combineInts(148, 16, 75);
  public final boolean enabledFlag;
  public final boolean strictFlag;
  public final boolean requiredFlag;
  public final boolean verboseFlag;
  public final boolean debugFlag;
  public final List<String> allowedList;
  public final Map<String, String> mapOne;
  public final Map<String, String> mapTwo;
  public final List<String> listOne;
  public final List<String> listTwo;
  public final List<String> listThree;
  public final String nameValue;
  public final String pathValue;
  public final String hostValue;
  
  public ProtocolSettings(ConfigSource source)
  {
    enabledFlag = parseFlag(source.getString(null, keyEnabled), false);
    strictFlag = parseFlag(source.getString(null, keyStrict), false);
    // requiredFlag and debugFlag default to true when unset or unrecognised, while the other three
    // default to false.
    requiredFlag = parseFlag(source.getString(null, keyRequired), true);
    verboseFlag = parseFlag(source.getString(null, keyVerbose), false);
    debugFlag = parseFlag(source.getString(null, keyDebug), true);
    
    allowedList = source.getList(ConfigSource.Keys.ALLOWED_LIST);
    mapOne = source.getMap(ConfigSource.Keys.MAP_ONE);
    mapTwo = source.getMap(ConfigSource.Keys.MAP_TWO);
    listOne = source.getList(ConfigSource.Keys.LIST_ONE);
    listTwo = source.getList(ConfigSource.Keys.LIST_TWO);
    listThree = source.getList(ConfigSource.Keys.LIST_THREE);
    nameValue = source.getString(null, ConfigSource.Keys.NAME);
    pathValue = source.getString(null, ConfigSource.Keys.PATH);
    hostValue = source.getString(null, keyHost);
    source.getString(null, ConfigSource.Keys.EXTRA);
  }
  
  public final boolean parseFlag(String value, boolean defaultValue)
  {
    // A null or empty value returns the default before any parsing. Otherwise the value is
    // lowercased and trimmed, so " NO " becomes "no" and gives false, while all spaces or "maybe"
    // falls back to defaultValue.
    if ((value == null) || (value.length() == 0)) {
      return defaultValue;
    }
    String str = value.toLowerCase().trim();
    // Three tokens mean true and three mean false, with "1" and "0" among them.
    if ((str.equals(ChallengeHelper.combineInts(164, 4, 6))) || (str.equals("1")) || (str.equals(ChallengeHelper.combineInts(168, 3, 113)))) {
      return true;
    }
    if ((str.equals(ChallengeHelper.combineInts(171, 5, 117))) || (str.equals("0")) || (str.equals("no"))) {
      return false;
    }
    return defaultValue;
  }
}
