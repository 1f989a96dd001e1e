/*
 * Carries the server's reply to the login, register and pay reports; XHTjUtils parses each reply
 * into this bean and reads its flags to decide whether to run the caller's control callback, and
 * with which amount.
 */
package xh.ad.bean;

/**
 * @SdkFunction : 投放的控制类
 */
public class XHControlBean {

    /**
     * Read by the register and pay reports: nonzero runs the control callback, and 0 skips it.
     */
    private int sfsb;                         //是否上报
    /**
     * Read only by the login report, which runs its control callback when this is nonzero.
     */
    private int sfsb_reg;
    /**
     * The pay report passes this value, not the order amount, to its callback when sfsb is
     * nonzero.
     */
    private double amount;            //支付金额

    public XHControlBean(int sfsb, int sfsb_reg, double amount) {
        this.sfsb = sfsb;
        this.sfsb_reg=sfsb_reg;
        this.amount = amount;
    }

    public int getSfsb() {
        return sfsb;
    }

    public void setSfsb(int sfsb) {
        this.sfsb = sfsb;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getSfsb_reg() {
        return sfsb_reg;
    }

    public void setSfsb_reg(int sfsb_reg) {
        this.sfsb_reg = sfsb_reg;
    }

    @Override
    public String toString() {
        return "XHControlBean{" +
                "sfsb=" + sfsb +
                ", sfsb_reg=" + sfsb_reg +
                ", amount=" + amount +
                '}';
    }
}
