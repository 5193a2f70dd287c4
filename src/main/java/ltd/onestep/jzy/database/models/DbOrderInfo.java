/*
 * Holds one Orderinfo row. The field initializers give each new object the account returned by
 * RecordFileManager.getAccount() and the current time, so a row read back from the database must
 * overwrite both through the setters.
 */
package ltd.onestep.jzy.database.models;

import java.util.Date;

import ltd.onestep.jzy.database.RecordFileManager;

/**
 * A row of Orderinfo: a payment started in the app (CREATE) until the server confirmed it (DONE).
 * A new order belongs to the current account and is dated now.
 */
public class DbOrderInfo {
    public static final int STATUS_CREATE = 0;
    public static final int STATUS_DONE = 1;

    /**
     * Null until set from the autoincrement _id column.
     */
    private Integer id;
    private String orderid;
    private String productid;
    /**
     * Read once at construction, so the order keeps the account that was current when the object
     * was made.
     */
    private String acctid = RecordFileManager.getAccount();
    private String paytype;
    /**
     * The int default 0 is STATUS_CREATE.
     */
    private int status;
    private Date createtime = new Date();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getAcctid() {
        return acctid;
    }

    public void setAcctid(String acctid) {
        this.acctid = acctid;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
