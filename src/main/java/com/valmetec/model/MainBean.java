/*
 * Holds one consultation record in twenty-four fields. These are eighteen strings and a nested
 * reply in FreeConsultChildren's order, then a Patient, three more strings and a nested
 * FreeConsultDoctor. Values enter through the full constructor or through setters after the empty
 * constructor; nothing is parsed, converted or validated, so flags, times and scores stay raw
 * strings. Nested objects are held by reference, so changing one obtained from a getter changes
 * what this bean holds. Without an equals or hashCode override, two beans with equal contents
 * still compare unequal.
 */
package com.valmetec.model;

/**
 * Has the same field set as FreeConsultMain, with the same reply and doctor types and a Patient as
 * the patient. Still neither class can be assigned to the other, and copying between
 * them must go field by field.
 */
public class MainBean {
        private String pfid;
        private String uid;
        private String pid;
        private String doctor_uid;
        private String add_time;
        private String receive;
        private String is_reply;
        private String times;
        private String state;
        private String is_settlement;
        private String settlement_id;
        private String type;
        private String parent_id;
        private String audit_time;
        private String operator_id;
        private String user_view;
        private String view;
        private String question_title;
        private FreeConsultRely reply;
        private Patient patient;
        private String is_evaluation;
        private String contents;
        private String score;
        private FreeConsultDoctor doctor;
		
		@Override
		public String toString() {
			// Prints all twenty-four fields in declaration order, delegating to the toString of
			// reply, patient and doctor when set and printing null when not. An empty bean gives
			// "MainBean [pfid=null, uid=null, ... doctor=null]".
			return "MainBean [pfid=" + pfid + ", uid=" + uid + ", pid=" + pid
					+ ", doctor_uid=" + doctor_uid + ", add_time=" + add_time
					+ ", receive=" + receive + ", is_reply=" + is_reply
					+ ", times=" + times + ", state=" + state
					+ ", is_settlement=" + is_settlement + ", settlement_id="
					+ settlement_id + ", type=" + type + ", parent_id="
					+ parent_id + ", audit_time=" + audit_time
					+ ", operator_id=" + operator_id + ", user_view="
					+ user_view + ", view=" + view + ", question_title="
					+ question_title + ", reply=" + reply + ", patient="
					+ patient + ", is_evaluation=" + is_evaluation
					+ ", contents=" + contents + ", score=" + score
					+ ", doctor=" + doctor + "]";
		}
		/**
		 * Accessors for is_evaluation, contents and score come first although these fields are
		 * declared near the end. Field order only matters to the constructor and toString, so the
		 * accessors can be moved freely.
		 */
		public String getIs_evaluation() {
			return is_evaluation;
		}
		public void setIs_evaluation(String is_evaluation) {
			this.is_evaluation = is_evaluation;
		}
		public String getContents() {
			return contents;
		}
		public void setContents(String contents) {
			this.contents = contents;
		}
		public String getScore() {
			return score;
		}
		public void setScore(String score) {
			this.score = score;
		}
		/**
		 * Leaves all twenty-four fields null; setters called afterward fill them one at a time, in
		 * any order.
		 */
		public MainBean(){
			super();
		}
		/**
		 * Assigns by position in declaration order, with patient in the twentieth slot and doctor
		 * last. Swapping two String arguments such as add_time and receive compiles and stores
		 * each in the other's field.
		 */
		public MainBean(String pfid, String uid, String pid,
				String doctor_uid, String add_time, String receive,
				String is_reply, String times, String state,
				String is_settlement, String settlement_id, String type,
				String parent_id, String audit_time, String operator_id,
				String user_view, String view, String question_title,
				FreeConsultRely reply, Patient patient, String is_evaluation,
				String contents, String score, FreeConsultDoctor doctor) {
			super();
			this.pfid = pfid;
			this.uid = uid;
			this.pid = pid;
			this.doctor_uid = doctor_uid;
			this.add_time = add_time;
			this.receive = receive;
			this.is_reply = is_reply;
			this.times = times;
			this.state = state;
			this.is_settlement = is_settlement;
			this.settlement_id = settlement_id;
			this.type = type;
			this.parent_id = parent_id;
			this.audit_time = audit_time;
			this.operator_id = operator_id;
			this.user_view = user_view;
			this.view = view;
			this.question_title = question_title;
			this.reply = reply;
			this.patient = patient;
			this.is_evaluation = is_evaluation;
			this.contents = contents;
			this.score = score;
			this.doctor = doctor;
		}
		/**
		 * Returns the held Patient itself, so changes made through the returned object are visible
		 * through this bean.
		 */
		public Patient getPatient() {
			return patient;
		}
		public void setPatient(Patient patient) {
			this.patient = patient;
		}
		public FreeConsultDoctor getDoctor() {
			return doctor;
		}
		public void setDoctor(FreeConsultDoctor doctor) {
			this.doctor = doctor;
		}
		/**
		 * The getters and setters from here on cover the nineteen fields shared with
		 * FreeConsultChildren, each storing or returning the value unchanged, including null.
		 */
		public String getPfid() {
			return pfid;
		}
		public void setPfid(String pfid) {
			this.pfid = pfid;
		}
		public String getUid() {
			return uid;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		public String getPid() {
			return pid;
		}
		public void setPid(String pid) {
			this.pid = pid;
		}
		public String getDoctor_uid() {
			return doctor_uid;
		}
		public void setDoctor_uid(String doctor_uid) {
			this.doctor_uid = doctor_uid;
		}
		public String getAdd_time() {
			return add_time;
		}
		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}
		public String getReceive() {
			return receive;
		}
		public void setReceive(String receive) {
			this.receive = receive;
		}
		public String getIs_reply() {
			return is_reply;
		}
		public void setIs_reply(String is_reply) {
			this.is_reply = is_reply;
		}
		public String getTimes() {
			return times;
		}
		public void setTimes(String times) {
			this.times = times;
		}
		public String getState() {
			return state;
		}
		public void setState(String state) {
			this.state = state;
		}
		public String getIs_settlement() {
			return is_settlement;
		}
		public void setIs_settlement(String is_settlement) {
			this.is_settlement = is_settlement;
		}
		public String getSettlement_id() {
			return settlement_id;
		}
		public void setSettlement_id(String settlement_id) {
			this.settlement_id = settlement_id;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getParent_id() {
			return parent_id;
		}
		public void setParent_id(String parent_id) {
			this.parent_id = parent_id;
		}
		public String getAudit_time() {
			return audit_time;
		}
		public void setAudit_time(String audit_time) {
			this.audit_time = audit_time;
		}
		public String getOperator_id() {
			return operator_id;
		}
		public void setOperator_id(String operator_id) {
			this.operator_id = operator_id;
		}
		public String getUser_view() {
			return user_view;
		}
		public void setUser_view(String user_view) {
			this.user_view = user_view;
		}
		public String getView() {
			return view;
		}
		public void setView(String view) {
			this.view = view;
		}
		public String getQuestion_title() {
			return question_title;
		}
		public void setQuestion_title(String question_title) {
			this.question_title = question_title;
		}
		public FreeConsultRely getReply() {
			return reply;
		}
		public void setReply(FreeConsultRely reply) {
			this.reply = reply;
		}
}
