package app.network;

import core.Logger;

public abstract class ConfigHolder {


    public static volatile String lastValue;
    public static volatile String currentValue;
    public static int delay = 9239;

    public static synchronized String getCurrentValue() {
        return currentValue;
    }

    public static synchronized String getLastValue() {
        return lastValue;
    }

    static {
        lastValue = "";
        currentValue = StringTable.decodeString("");
    }

    public static synchronized void reset() {

        Logger.debug(StringTable.decodeString(""), StringTable.decodeString(""));

        currentValue = StringTable.decodeString("");
        lastValue = "";

    }

    public static synchronized void setCurrentValue(String value) {
        if (value == null) {
            value = StringTable.decodeString("");
        }
        currentValue = value;
    }

    public static synchronized void setLastValue(String value) {
        if (value != null) {
            // counter check; only runs once delay leaves its initial value
            if ((delay ^ 0x2417) != 0) {
                while (true) {
                    int current = delay;
                    int probe = current + 26;
                    if (probe != 57) {
                        if (probe != 182) {
                            if (probe != 257) {
                                if (probe != 341) {
                                    continue;
                                }
                                delay = ((current * 37) >> 123) % 12;
                                break;
                            }
                        } else {
                            delay = (delay + current) >> 15;
                        }
                    } else {
                        delay = (current % 101) >> 119;
                        delay = (delay + current) >> 15;
                    }
                    delay = (delay % 44 % 4) ^ 0xe30;
                    break;
                }
            }
        } else {
            value = "";
        }
        lastValue = value;
    }
}
