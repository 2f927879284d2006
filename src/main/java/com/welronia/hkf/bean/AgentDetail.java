/*
 * Full profile of one agent: identity and contact, totals for complaints, deals, reviews and
 * visits, an overall star rating with three sub-ratings, a list of evaluations and several flags.
 * Every field has both a getter and a setter, so an instance can be edited in place after loading.
 */
package com.welronia.hkf.bean;

import java.util.List;

public class AgentDetail {

    /**
     * agentIsEvaluate	Boolean	经纪人是否评价
     */
    private boolean agentIsEvaluate; //是否已经评价过
    /**
     * Its accessors keep the field's "agentIs" prefix, which gives isAgentIsAttention and
     * setAgentIsAttention.
     */
    private boolean agentIsAttention;
    /**
     * Kept as given; nothing in this class checks it for null or empty.
     */
    private String chatAccount;
    private int complainTotal;//投诉总数
    /**
     * Plain flag; the class keeps no link between it and dealTotal.
     */
    private boolean currentUserIsDeal;
    private int dealTotal;//成交总数
    private int evaluateCount;//评论总数
    /**
     * Stored apart from headImg and the evaluations, and the class never joins it to any image
     * path, so callers must combine them.
     */
    private String imageDomain;
    /**
     * Stays null when not supplied. The getter returns the held list itself, so changes made
     * through it show up in this object.
     */
    private List<AgentEvaluate> evaluateList;
    private String headImg;
    private int id;
    private String introduce;
    private String mobile;
    private String name;
    private String orgId;
    private String serviceArea;
    /**
     * Overall rating, stored on its own; it is never derived from starCredit, starExpertise or
     * starService.
     */
    private float star;
    private float starCredit;
    private float starExpertise;
    private float starService;
    private int visitTotal;
    private String workYear;

    /**
     * Lets the evaluated flag change on an already loaded instance, so every holder of that
     * instance sees the new value.
     */
    public void setAgentIsEvaluate(boolean agentIsEvaluate) {
        this.agentIsEvaluate = agentIsEvaluate;
    }

    public boolean isAgentIsEvaluate() {
        return agentIsEvaluate;
    }

    public boolean isAgentIsAttention() {
        return agentIsAttention;
    }

    public String getChatAccount() {
        return chatAccount;
    }

    public int getComplainTotal() {
        return complainTotal;
    }

    public boolean isCurrentUserIsDeal() {
        return currentUserIsDeal;
    }

    public int getDealTotal() {
        return dealTotal;
    }

    public int getEvaluateCount() {
        return evaluateCount;
    }

    public String getImageDomain() {
        return imageDomain;
    }

    /**
     * Allows the image domain to be filled in after loading, independent of the other fields.
     */
    public void setImageDomain(String imageDomain) {
        this.imageDomain = imageDomain;
    }

    public List<AgentEvaluate> getEvaluateList() {
        return evaluateList;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getServiceArea() {
        return serviceArea;
    }

    public float getStar() {
        return star;
    }

    public float getStarCredit() {
        return starCredit;
    }

    public float getStarExpertise() {
        return starExpertise;
    }

    public float getStarService() {
        return starService;
    }

    public int getVisitTotal() {
        return visitTotal;
    }

    public String getWorkYear() {
        return workYear;
    }

    public void setAgentIsAttention(boolean agentIsAttention) {
        this.agentIsAttention = agentIsAttention;
    }

    public void setChatAccount(String chatAccount) {
        this.chatAccount = chatAccount;
    }

    public void setComplainTotal(int complainTotal) {
        this.complainTotal = complainTotal;
    }

    public void setCurrentUserIsDeal(boolean currentUserIsDeal) {
        this.currentUserIsDeal = currentUserIsDeal;
    }

    public void setDealTotal(int dealTotal) {
        this.dealTotal = dealTotal;
    }

    public void setEvaluateCount(int evaluateCount) {
        this.evaluateCount = evaluateCount;
    }

    public void setEvaluateList(List<AgentEvaluate> evaluateList) {
        this.evaluateList = evaluateList;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setServiceArea(String serviceArea) {
        this.serviceArea = serviceArea;
    }

    public void setStar(float star) {
        this.star = star;
    }

    public void setStarCredit(float starCredit) {
        this.starCredit = starCredit;
    }

    public void setStarExpertise(float starExpertise) {
        this.starExpertise = starExpertise;
    }

    public void setStarService(float starService) {
        this.starService = starService;
    }

    public void setVisitTotal(int visitTotal) {
        this.visitTotal = visitTotal;
    }

    public void setWorkYear(String workYear) {
        this.workYear = workYear;
    }
}
