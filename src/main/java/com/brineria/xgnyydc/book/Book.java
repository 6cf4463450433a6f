package com.brineria.xgnyydc.book;

/**
 * A textbook as the server describes it and the app stores it as JSON (the current book). Prices
 * are in fen, as text; the has_* flags are "1" or a non-positive number.
 */
public class Book {
    public String has_textbook;
    public String has_exer;
    public String has_spoken;
    public String has_notes;
    public String photourl;
    public String contact;

    private String id;
    private String grade;
    private String semester;
    private String name;
    private String publisher;
    private String listname;
    private String photo;
    private String price;
    private String sale_price;
    private String ad_info;
    private String detail;
    private String status;
    private String has_diandu;
    private String wx_appid;
    private String wx_appsecret;
    private String sort_order;
    private String body;
    private boolean active;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getGrade() { return grade; }
    public void setGrade(String grade) { this.grade = grade; }
    public String getSemester() { return semester; }
    public void setSemester(String semester) { this.semester = semester; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String publisher) { this.publisher = publisher; }
    public String getListname() { return listname; }
    public void setListname(String listname) { this.listname = listname; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getSale_price() { return sale_price; }
    public void setSale_price(String sale_price) { this.sale_price = sale_price; }
    public String getAd_info() { return ad_info; }
    public void setAd_info(String ad_info) { this.ad_info = ad_info; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getHas_diandu() { return has_diandu; }
    public void setHas_diandu(String has_diandu) { this.has_diandu = has_diandu; }
    public String getWx_appid() { return wx_appid; }
    public void setWx_appid(String wx_appid) { this.wx_appid = wx_appid; }
    public String getWx_appsecret() { return wx_appsecret; }
    public void setWx_appsecret(String wx_appsecret) { this.wx_appsecret = wx_appsecret; }
    public String getSort_order() { return sort_order; }
    public void setSort_order(String sort_order) { this.sort_order = sort_order; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
}
