/*
 * Mutable holder for one consultant record: name, login id and password, area code and names, two
 * phone numbers, a delete flag, creation date, two integer percentages, a detail area, and
 * franchise and organization-type codes with their names plus a domain. Every member is a private
 * field with a plain getter and setter that store and return the value unchanged, with no
 * validation or defaults beyond Java's own.
 */
package kr.co.garvetec.franchise.contract.model;

import java.util.Date;

public class ConsultantMst {
    /**
     * Being a primitive int, an unset rawid reads as 0, so 0 cannot be told apart from a record
     * that was never assigned an id.
     */
    private int rawid;
	private String name;
	private String userId;
	private String passwd;
	/**
	 * The code and its display name are separate fields; nothing here keeps areaCd and areaCdName
	 * in agreement, so callers must set both.
	 */
	private String areaCd;
	private String areaCdName;
	private String telNumber;
	private String shellNumber;     // 상담사 연락처
	/**
	 * Held as a free-form string; the class never checks that it is a Y/N value.
	 */
	private String delYn;
	/**
	 * The Date is kept by reference, so a caller mutating the object returned by getCreateDt
	 * changes this record too.
	 */
	private Date createDt;
	private String areaName;
	/**
	 * Both percentage fields default to 0 and accept any int, including negatives or values above
	 * 100.
	 */
	private int idPcent;
	private int joinPcent;
	private String detailArea;
	
	/**
	 * As with the area fields, each code and name pair here is set independently with no
	 * consistency check.
	 */
	private String franchiseCd;
	private String franchiseName;
	private String organizationTypeCd;
	private String organizationTypeName;
	private String domain;
	
	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public String getAreaCd() {
		return areaCd;
	}
	public void setAreaCd(String areaCd) {
		this.areaCd = areaCd;
	}
	public String getAreaCdName() {
		return areaCdName;
	}
	public void setAreaCdName(String areaCdName) {
		this.areaCdName = areaCdName;
	}
	public String getTelNumber() {
		return telNumber;
	}
	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}
	public String getShellNumber() {
		return shellNumber;
	}
	public void setShellNumber(String shellNumber) {
		this.shellNumber = shellNumber;
	}
	public String getDelYn() {
		return delYn;
	}
	public void setDelYn(String delYn) {
		this.delYn = delYn;
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public int getIdPcent() {
		return idPcent;
	}
	public void setIdPcent(int idPcent) {
		this.idPcent = idPcent;
	}
	public int getJoinPcent() {
		return joinPcent;
	}
	public void setJoinPcent(int joinPcent) {
		this.joinPcent = joinPcent;
	}
	public String getDetailArea() {
		return detailArea;
	}
	public void setDetailArea(String detailArea) {
		this.detailArea = detailArea;
	}
	public String getFranchiseCd() {
		return franchiseCd;
	}
	public void setFranchiseCd(String franchiseCd) {
		this.franchiseCd = franchiseCd;
	}
	public String getFranchiseName() {
		return franchiseName;
	}
	public void setFranchiseName(String franchiseName) {
		this.franchiseName = franchiseName;
	}
	public String getOrganizationTypeCd() {
		return organizationTypeCd;
	}
	public void setOrganizationTypeCd(String organizationTypeCd) {
		this.organizationTypeCd = organizationTypeCd;
	}
	public String getOrganizationTypeName() {
		return organizationTypeName;
	}
	public void setOrganizationTypeName(String organizationTypeName) {
		this.organizationTypeName = organizationTypeName;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
}
