/*
 * Operation status extended with seven text slots and seven integer slots that callers fill
 * through setters after construction. Text slots default to null and integer slots to -1, so a
 * getter that returns -1 cannot tell an unset slot from one set to -1. The class neither checks
 * nor relates any values; their meaning comes from whoever sets and reads them.
 */
package hik.pm.player.session.model;

public class PlayParams extends OperationStatus {
    private String textOne = null;
    private String textTwo = null;
    private String textThree = null;
    /**
     * -1 marks an integer slot that no setter has touched, though a setter may still store -1 or
     * any other int without checks.
     */
    private int numberOne = -1;
    private int numberTwo = -1;
    private int numberThree = -1;
    private int numberFour = -1;
    private String textFour = null;
    private String textFive = null;
    private int numberFive = -1;
    private String textSix = null;
    private int numberSix = -1;
    private String textSeven = null;
    private int numberSeven = -1;

    /**
     * Only success and message are set here. Each slot must be filled by its own setter before it
     * is read, or its default comes back.
     */
    public PlayParams(boolean success, String message) {
        super(success, message);
    }

    /**
     * Setters overwrite without validation, so calling one twice keeps only the last value.
     */
    public void setNumberOne(int value) {
        this.numberOne = value;
    }

    public void setTextOne(String value) {
        this.textOne = value;
    }

    public void setNumberTwo(int value) {
        this.numberTwo = value;
    }

    public void setTextTwo(String value) {
        this.textTwo = value;
    }

    public String getTextOne() {
        return this.textOne;
    }

    public void setNumberThree(int value) {
        this.numberThree = value;
    }

    public void setTextThree(String value) {
        this.textThree = value;
    }

    public String getTextTwo() {
        return this.textTwo;
    }

    public void setNumberFour(int value) {
        this.numberFour = value;
    }

    public void setTextFour(String value) {
        this.textFour = value;
    }

    public String getTextThree() {
        return this.textThree;
    }

    public void setNumberSix(int value) {
        this.numberSix = value;
    }

    public void setTextSix(String value) {
        this.textSix = value;
    }

    public int getNumberOne() {
        return this.numberOne;
    }

    public void setNumberFive(int value) {
        this.numberFive = value;
    }

    public void setTextFive(String value) {
        this.textFive = value;
    }

    public int getNumberTwo() {
        return this.numberTwo;
    }

    public void setNumberSeven(int value) {
        this.numberSeven = value;
    }

    public void setTextSeven(String value) {
        this.textSeven = value;
    }

    public int getNumberThree() {
        return this.numberThree;
    }

    public int getNumberFour() {
        return this.numberFour;
    }

    public String getTextFour() {
        return this.textFour;
    }

    public String getTextSix() {
        return this.textSix;
    }

    public int getNumberSix() {
        return this.numberSix;
    }

    public String getTextFive() {
        return this.textFive;
    }

    public int getNumberFive() {
        return this.numberFive;
    }

    public String getTextSeven() {
        return this.textSeven;
    }

    public int getNumberSeven() {
        return this.numberSeven;
    }
}
