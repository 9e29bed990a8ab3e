package app.network;

public class NetworkSample {

    public int id;
    public String name;
    public int valueE;
    public int valueD;
    public int valueC;
    public int valueB;

    public NetworkSample(int id, String name, int valueB, int valueC, int valueD, int valueE) {
        this.id = id;
        this.name = name;
        this.valueE = valueE;
        this.valueD = valueD;
        this.valueC = valueC;
        this.valueB = valueB;
    }

    public int getValueE() {
        return valueE;
    }

    public int getId() {
        return id;
    }

    public int getValueD()  {
        return valueD;
    }

    public int getValueC() {
        return valueC;
    }

    public int getValueB() {
        return valueB;
    }

    public String getName() {
        return name;
    }
}
