/*
 * JPA entity for one student row, also serialized to JSON through Jackson. Related rows (account,
 * standard, instructor, avatar, school, parent, access code) are held as associations. Each `*_id`
 * field is @Transient and only carries an id supplied from outside. The matching id getters return
 * the id of the loaded association when there is one, and fall back to that transient value
 * otherwise. Status, username, username2 and the avatar name and URL are read through the same
 * associations rather than stored on this row.
 */
package com.fenvidor.focus.server.student.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenvidor.focus.server.accesscode.entity.AccessCode;
import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.auth.model.Status;
import com.fenvidor.focus.server.avatar.entity.Avatar;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.standard.entity.Standard;
import com.fenvidor.focus.server.student.model.AppType;
import com.fenvidor.focus.server.utils.AppUtils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.ForeignKey;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.persistence.UniqueConstraint;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * clever_id is unique at table level. setClever_id stores blank input as null, so students without
 * one do not clash on an empty string.
 */
@Entity
@Table(uniqueConstraints = @UniqueConstraint(columnNames = "clever_id"))
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Student {

	// The database assigns the key on insert, so a new, unsaved Student reads 0 here.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long student_id;
	// Not persisted; getAccount_id falls back to this value only while no Account is attached.
	@Transient
	private long account_id;
	@Transient
	private long standard_id;
	@Transient
	private long instructor_id;
	private String first_name;
	private String last_name;
	private String gender;
	private String ethnicity;
	@Transient
	private long avatar_id;
	// JSON uses the name "verified", matching the isVerified and setIsVerified accessors, not the
	// raw field name.
	@JsonProperty("verified")
	private boolean is_verified = false;
	private boolean should_force_socio_emotional_assessment = false;
	private boolean should_auto_show_assessment = false;
	private boolean new_notificaitons = false;
	private boolean share_your_success = false;
	private boolean share_journal_with_instructor = false;
	private boolean share_journal_with_parents = false;

	// The public username fields are transient. getUsername and getUsername2 ignore them whenever
	// an Account is attached.
	@Transient
	public String username;
	@Transient
	public String username2;
	@Transient
	public String avatar_name;
	@Transient
	public String avatar_url;
	@Transient
	private Status status;
	// Unlike the public fields above, last_sync is not transient and is stored as a column.
	public Date last_sync;
	
	public Date getLast_sync() {
		return last_sync;
	}

	public void setLast_sync(Date last_sync) {
		this.last_sync = last_sync;
	}

	public long getStudent_id() {
		return student_id;
	}

	public void setStudent_id(long student_id) {
		this.student_id = student_id;
	}

	// Example: with an Account of id 7 attached and account_id still 0, this returns 7; with no
	// Account it returns account_id, which defaults to 0.
	public long getAccount_id() {
		return account == null ? account_id : account.getAccount_id();
	}

	public void setAccount_id(long account_id) {
		this.account_id = account_id;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public long getStandard_id() {
		return standard == null ? standard_id : standard.getStandard_id();
	}

	public void setStandard_id(long standard_id) {
		this.standard_id = standard_id;
	}

	public Standard getStandard() {
		return standard;
	}

	public void setStandard(Standard standard) {
		this.standard = standard;
	}

	public AccessCode getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(AccessCode accessCode) {
		this.accessCode = accessCode;
	}

	// With a linked AccessCode, status comes from it and any value given to setStatus is ignored;
	// the local field counts only when no AccessCode exists.
	public Status getStatus() {
		return accessCode == null ? this.status : accessCode.getStatus();
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Instructor getInstructor() {
		return instructor;
	}

	public void setInstructor(Instructor instructor) {
		this.instructor = instructor;
	}

	public long getInstructor_id() {
		return instructor == null ? instructor_id : instructor.getInstructor_id();
	}

	public void setInstructor_id(long instructor_id) {
		this.instructor_id = instructor_id;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public long getAvatar_id() {
		return avatar == null ? avatar_id : avatar.getAvatar_id();
	}

	public void setAvatar_id(long avatar_id) {
		this.avatar_id = avatar_id;
	}

	public Avatar getAvatar() {
		return avatar;
	}

	public void setAvatar(Avatar avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEthnicity() {
		return ethnicity;
	}

	public void setEthnicity(String ethnicity) {
		this.ethnicity = ethnicity;
	}

	// Returns the Account's username when an Account is attached; otherwise the transient field,
	// which may be null.
	public String getUsername() {
		return account == null ? username : account.getUsername();
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername2() {
		return account == null ? username2 : account.getUsername2();
	}

	public void setUsername2(String username2) {
		this.username2 = username2;
	}

	// Same fallback as the other id getters: the loaded School's id wins over the transient
	// school_id.
	public long getSchool_id() {
		return school == null ? school_id : school.getSchool_id();
	}

	public void setSchool_id(long school_id) {
		this.school_id = school_id;
	}

	public School getSchool() {
		return school;
	}

	public void setSchool(School school) {
		this.school = school;
	}

	// Derived only from the avatar: the avatar_name field set below is never read here, so without
	// an Avatar this returns null.
	public String getAvatar_name() {
		if (avatar != null)
			return avatar.getAvatar_name();
		return null;
	}

	public void setAvatar_name(String avatar_name) {
		this.avatar_name = avatar_name;
	}

	// Returns the avatar's preview URL, not the avatar_url field; with no Avatar the result is
	// null.
	public String getAvatar_url() {
		if (avatar != null)
			return avatar.getPreview_url();
		return null;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public boolean isVerified() {
		return is_verified;
	}

	public void setIsVerified(boolean is_verified) {
		this.is_verified = is_verified;
	}

	public String getFcm_token() {
		return fcm_token;
	}

	public void setFcm_token(String fcm_token) {
		this.fcm_token = fcm_token;
	}

	public boolean isShould_force_socio_emotional_assessment() {
		return should_force_socio_emotional_assessment;
	}

	public void setShould_force_socio_emotional_assessment(boolean should_force_socio_emotional_assessment) {
		this.should_force_socio_emotional_assessment = should_force_socio_emotional_assessment;
	}

	public boolean isShould_auto_show_assessment() {
		return should_auto_show_assessment;
	}

	public void setShould_auto_show_assessment(boolean should_auto_show_assessment) {
		this.should_auto_show_assessment = should_auto_show_assessment;
	}

	public boolean isNew_notificaitons() {
		return new_notificaitons;
	}

	public void setNew_notificaitons(boolean new_notificaitons) {
		this.new_notificaitons = new_notificaitons;
	}

	public boolean isShare_your_success() {
		return share_your_success;
	}

	public void setShare_your_success(boolean share_your_success) {
		this.share_your_success = share_your_success;
	}

	public boolean isShare_journal_with_instructor() {
		return share_journal_with_instructor;
	}

	public void setShare_journal_with_instructor(boolean share_journal_with_instructor) {
		this.share_journal_with_instructor = share_journal_with_instructor;
	}

	public boolean isShare_journal_with_parents() {
		return share_journal_with_parents;
	}

	public void setShare_journal_with_parents(boolean share_journal_with_parents) {
		this.share_journal_with_parents = share_journal_with_parents;
	}

	public AppType getAppType() {
		return appType;
	}

	public void setAppType(AppType appType) {
		this.appType = appType;
	}

	public java.sql.Date getDate_of_birth() {
		return date_of_birth;
	}

	public void setDate_of_birth(java.sql.Date date_of_birth) {
		this.date_of_birth = date_of_birth;
	}

	public String getOperating_system() {
		return operating_system;
	}

	public void setOperating_system(String operating_system) {
		this.operating_system = operating_system;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	// Prefers the loaded Parent's id and falls back to the transient parent_id, default 0.
	public long getParent_id() {
		return parent == null ? parent_id : parent.getParent_id();
	}

	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}

	public Parent getParent() {
		return parent;
	}

	public void setParent(Parent parent) {
		this.parent = parent;
	}

	public Set<com.fenvidor.focus.server.group.entity.Class> getClasses() {
		return classes;
	}

	public void setClasses(Set<com.fenvidor.focus.server.group.entity.Class> classes) {
		this.classes = classes;
	}

	public String getClever_id() {
		return clever_id;
	}

	// Null and empty input are both stored as null, so the unique clever_id column can hold many
	// students who lack one.
	public void setClever_id(String clever_id) {
		if (AppUtils.isNullOrEmpty(clever_id))
			clever_id = null;

		this.clever_id = clever_id;
	}

	public boolean isDemo() {
		return demo;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public boolean isAccess_removed_by_parent() {
		return access_removed_by_parent;
	}

	public void setAccess_removed_by_parent(boolean access_removed_by_parent) {
		this.access_removed_by_parent = access_removed_by_parent;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getRegistration_code() {
		return registration_code;
	}

	public void setRegistration_code(String registration_code) {
		this.registration_code = registration_code;
	}

	// The JSON view of the standard leaves out its students list, so serialization does not loop
	// back to this Student.
	@OneToOne(targetEntity = Standard.class, fetch = FetchType.LAZY)
	@JoinColumn(nullable = true, name = "standard_id", foreignKey = @ForeignKey(name = "none"))
	@JsonIgnoreProperties("students")
	private Standard standard;

	// If avatar_id points at a missing row, Hibernate leaves avatar null instead of throwing. The
	// avatar is hidden from JSON and exposed only through getAvatar_id, getAvatar_name and
	// getAvatar_url.
	@OneToOne(targetEntity = Avatar.class, fetch = FetchType.LAZY)
	@NotFound(action = NotFoundAction.IGNORE)
	@JoinColumn(nullable = true, name = "avatar_id", foreignKey = @ForeignKey(name = "none"))
	@JsonIgnore
	private Avatar avatar;

	// Loaded eagerly with the student, so the username getters and getAccount_id can read it
	// without a lazy fetch. It is kept out of JSON.
	@OneToOne(targetEntity = Account.class, fetch = FetchType.EAGER)
	@JoinColumn(nullable = true, name = "account_id", foreignKey = @ForeignKey(name = "none"))
	@JsonIgnore
	private Account account;

	// The instructor's classes and standards are dropped from its JSON form to keep responses
	// small and avoid cycles through classes.
	@OneToOne(targetEntity = Instructor.class, fetch = FetchType.LAZY)
	@JoinColumn(nullable = true, name = "instructor_id", foreignKey = @ForeignKey(name = "none"))
	@JsonIgnoreProperties({ "classes", "standards" })
	private Instructor instructor;

	// Transient like the other ids; read by getSchool_id only while no School is attached.
	@Transient
	private long school_id;

	// School is fetched lazily and hidden from JSON; clients see only its id through getSchool_id.
	@OneToOne(targetEntity = School.class, fetch = FetchType.LAZY)
	@JoinColumn(nullable = true, name = "school_id", foreignKey = @ForeignKey(name = "none"))
	@JsonIgnore
	private School school;

	// AccessCode owns this link through its student field, so setting accessCode here alone writes
	// no column. It is loaded eagerly because getStatus reads it.
	@OneToOne(fetch = FetchType.EAGER, mappedBy = "student")
	@JsonIgnore
	private AccessCode accessCode;

	private String fcm_token;

	// Stored as the enum constant name. The column definition allows only ANDROID and WEB, so any
	// other AppType constant would be rejected by the database.
	@Enumerated(EnumType.STRING)
	@Column(name = "app_type", columnDefinition = "enum('ANDROID','WEB')")
	private AppType appType;
	// java.sql.Date keeps only the calendar date, without a time part.
	private java.sql.Date date_of_birth;
	private String operating_system;
	private String browser;
	@Transient
	private long parent_id;

	// Many students can share one Parent; the parent's students list is dropped from JSON to break
	// the cycle.
	@ManyToOne(targetEntity = Parent.class, fetch = FetchType.LAZY)
	@JoinColumn(nullable = true, name = "parent_id", foreignKey = @ForeignKey(name = "none"))
	@JsonIgnoreProperties("students")
	private Parent parent;

	// Membership lives in the student_class join table. The set starts empty so getClasses never
	// returns null on a new Student, and each class's students and instructor are dropped from
	// JSON.
	@ManyToMany(targetEntity = com.fenvidor.focus.server.group.entity.Class.class, fetch = FetchType.LAZY)
	@JoinTable(name = "student_class", joinColumns = @JoinColumn(name = "student_id"), inverseJoinColumns = @JoinColumn(name = "class_id"))
	@JsonIgnoreProperties({ "students", "instructor" })
	private Set<com.fenvidor.focus.server.group.entity.Class> classes = new HashSet<>();

	// Column-level unique flag, alongside the table-level unique constraint on the same column.
	@Column(unique = true)
	private String clever_id;
	private boolean demo;
	private boolean archived;
	// Primitive booleans: a new Student starts with every flag false unless set.
	private boolean access_removed_by_parent = false;
	// New students default to "en" until setLanguage is called.
	private String language = "en";
	private String registration_code;

}
