/*
 * Maps exact request paths to Command objects for ActionServlet. The single factory is created
 * when the class is initialised, and its constructor builds every handler up front and stores it
 * in a HashMap. getCommand then only reads that map. Every request to the same path gets the same
 * handler object, so a handler's fields are shared by all concurrent requests to that path. Adding
 * a route means adding a put in the constructor with the exact URI.
 */
package com.torbefen.control;

import com.torbefen.admin.AdminBookManagerAction;
import com.torbefen.attendance.AttendanceAction;
import com.torbefen.homework2.EnquiryHomeworkAction;
import com.torbefen.popup.MainPopupAction;
import com.torbefen.smcall.SMCallAcademyTutor;
import com.torbefen.smpoint.SmpointAction;
import com.garvetec.bizwork.ajax.writing.EnquiryEssayAction;
import com.garvetec.core.control.IMGLoader;

import java.util.HashMap;
import java.util.Map;

public class CommandFactory
{
	/* 모델 객체 */
	private static CommandFactory factory = new CommandFactory();	//객체를 1개만 생성하기 위함.
	
	/**
	 * Keys are full request paths and values are handler instances. It is filled only in the
	 * constructor, and a repeated key would silently replace the earlier handler.
	 */
	private Map<Object, Object> map = new HashMap<Object, Object>();
	
	/**
	 * Private, so the instance built in the field initializer is the only one. Each handler below
	 * is constructed exactly once here.
	 */
	private CommandFactory()
	{
		// The servlet looks paths up with getRequestURI, which keeps the context path and drops
		// the query string. So "/IMGLoader.sme?id=3" resolves to this key only when the
		// application runs at the root context.
		map.put("/IMGLoader.sme", new IMGLoader());
		map.put("/homework/HomeworkAction.sme", new EnquiryHomeworkAction());
		map.put("/homework/EnquiryEssayAction.sme", new EnquiryEssayAction());
		map.put("/call/SMCallAcademyTutor.sme", new SMCallAcademyTutor());
		map.put("/admin/AdminBookManagerAction.sme", new AdminBookManagerAction());
		map.put("/ranking/SmpointAction.sme", new SmpointAction());
		map.put("/MainPopupAction.sme", new MainPopupAction());
		map.put("/AttendanceAction.sme", new AttendanceAction());
		map.put("/homework/WritingManager.sme", new com.torbefen.homework2.WritingManager());
		map.put("/call/SMCallAction.sme", new com.torbefen.smcall.SMCallAction());
		map.put("/call/SMCallBoardAction.sme", new com.torbefen.smcall.SMCallBoardAction());
		map.put("/call/SMCallManagement.sme", new com.torbefen.smcall.SMCallManagement());
		map.put("/call/SMCallManagement2.sme", new com.torbefen.smcall.SMCallManagement2());
		map.put("/admin/AdminBookAction.sme", new com.torbefen.admin.BookManagerAction());
		map.put("/admin/AdminAcademyAction.sme", new com.torbefen.admin.action.Admin_AcademyAction());
		map.put("/admin/AdminTutorAction.sme", new com.torbefen.admin.action.Admin_TutorAction());
		map.put("/admin/AcademyManager.sme", new com.torbefen.admin.AdminAcademyAction());
		map.put("/admin/ExperienceAction.sme", new com.torbefen.admin.action.ExperienceAction());
		map.put("/admin/AdminAction.sme", new com.torbefen.admin.action.AdminAction());
		map.put("/admin/Admin_BookAction.sme", new com.torbefen.admin.action.Admin_BookAction());
		map.put("/admin/Admin_SCTAction.sme", new com.torbefen.admin.action.Admin_SCTAction());
		map.put("/admin/Admin_StudentAction.sme", new com.torbefen.admin.action.Admin_StudentAction());
		map.put("/admin/InternetLecture.sme", new com.torbefen.admin.action.InternetLecture());
		map.put("/admin/AdminCouponAction.sme", new com.torbefen.admin.AdminCouponAction());
		map.put("/admin/AdminManagerAction.sme", new com.torbefen.admin.AdminManagerAction());
		map.put("/admin/CounselBoardAction.sme", new com.torbefen.board.CounselBoardAction());
		map.put("/board/SMNewsAction.sme", new com.torbefen.board.SMNewsAction());
		map.put("/board/BoardAction.sme", new com.torbefen.board.BoardAction());
		map.put("/board/SMNewsMainAction.sme", new com.torbefen.board.SMNewsMainAction());
		map.put("/attendance/CounselingAction.sme", new com.torbefen.attendance.CounselingAction());
		map.put("/SCT/SCTBoardAction.sme", new com.torbefen.consultant.SCTBoardAction());
		map.put("/SCT/LoginAction.sme", new com.torbefen.consultant.LoginAction());
		map.put("/SCT/ConsultantAcademyManager.sme", new com.torbefen.consultant.ConsultantAcademyManager());
		// Requests to this path pick a branch of SMContentsAction through their "method"
		// parameter, for example "/contents/SMContents.sme?method=list_division".
		map.put("/contents/SMContents.sme", new com.torbefen.contents.SMContentsAction());
		map.put("/contents/Contents_Management.sme", new com.torbefen.contents.Contents_Management());
		map.put("/writing/Teaching.sme", new com.torbefen.writing.WriteTeaching());
		map.put("/writing/WritingMgr.sme", new com.torbefen.writing.WritingMgr());
		map.put("/writing/WritingTutor.sme", new com.torbefen.writing.WritingTutor());
		map.put("/member/MemberInfoAction.sme", new com.torbefen.member.MemberInfoAction());
		map.put("/member/HomeAction.sme", new com.torbefen.member.HomeAction());
		map.put("/member/LoginAction.sme", new com.torbefen.member.LoginAction());
		map.put("/member/LoginAction_Demo.sme", new com.torbefen.member.LoginAction_Demo());
		map.put("/member/RegisterMember.sme", new com.torbefen.member.RegisterMember());
		map.put("/common/Event_Action.sme", new com.torbefen.common.Event_Action());
		map.put("/common/LoginAction.sme", new com.torbefen.common.LoginAction());
		map.put("/common/LoginB2CAction.sme", new com.torbefen.common.LoginB2CAction());
		map.put("/common/NewsAction.sme", new com.torbefen.common.NewsAction());
		map.put("/common/RegisterAction.sme", new com.torbefen.common.RegisterAction());
		map.put("/common/SearchAcademyCode.sme", new com.torbefen.common.SearchAcademyCode());
		map.put("/common/StudentManagement.sme", new com.torbefen.common.action.StudentManagement());
		map.put("/common/no_Class_action.sme", new com.torbefen.common.action.no_Class_action());
		map.put("/branonex/LoginAction.sme", new com.branonex.login.LoginAction());
		map.put("/academy/AESTest.sme", new com.torbefen.academy.AESTest());
		map.put("/academy/AcademyMgr.sme", new com.torbefen.academy.AcademyMgr());
		map.put("/academy/EnquiryUseCompany.sme", new com.torbefen.academy.EnquiryUseCompany());
		map.put("/academy/NeatInfo.sme", new com.torbefen.academy.NeatInfo());
		map.put("/academy/TutorManagement.sme", new com.torbefen.academy.TutorManagement());
		map.put("/sms/SMSAction2.sme", new com.torbefen.sms.SMSAction2());
		map.put("/mailbox/MailBoxAction.sme", new com.torbefen.mailbox.MailBoxAction());
		map.put("/franchise/SmFranchise.sme", new com.torbefen.franchise.SmFranchise());
		map.put("/vod/SmInternetLecture.sme", new com.torbefen.vod.SmInternetLecture());
		map.put("/partner/PartnerLoginAction.sme", new com.torbefen.partner.action.PartnerLoginAction());
		map.put("/partner/PartnerReport.sme", new com.torbefen.partner.action.PartnerReport());
		map.put("/student/Student_StudyAction.sme", new com.torbefen.student.action.Student_StudyAction());
		map.put("/textbook/TextbookAction.sme", new com.torbefen.textbook.TextbookAction());
		map.put("/sale/SaleBookAction.sme", new com.torbefen.sale.SaleBookAction());
		map.put("/sale/SaleBook_Management.sme", new com.torbefen.sale.SaleBook_Management());
	}
	
	/* 외부에서 CommandFactory 객체를 사용하기 위함. */
	public static CommandFactory getInstance() 
	{
		return factory;
	}
	
	/**
	 * This is an exact, case-sensitive string lookup. A path with a trailing slash or different
	 * casing finds nothing and returns null, which the servlet turns into a 500.
	 */
	public Command getCommand(String path)
	{
		return (Command)map.get(path);
	}
}
