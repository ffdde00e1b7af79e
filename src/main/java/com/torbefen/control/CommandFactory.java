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
	
	private Map<Object, Object> map = new HashMap<Object, Object>();
	
	private CommandFactory()
	{
		map.put("/IMGLoader.sme", new IMGLoader());
		map.put("/homework/HomeworkAction.sme", new EnquiryHomeworkAction());
		map.put("/homework/EnquiryEssayAction.sme", new EnquiryEssayAction());
		map.put("/call/SMCallAcademyTutor.sme", new SMCallAcademyTutor());
		map.put("/admin/AdminBookManagerAction.sme", new AdminBookManagerAction());
		map.put("/ranking/SmpointAction.sme", new SmpointAction());
		map.put("/MainPopupAction.sme", new MainPopupAction());
		map.put("/AttendanceAction.sme", new AttendanceAction());
	}
	
	/* 외부에서 CommandFactory 객체를 사용하기 위함. */
	public static CommandFactory getInstance() 
	{
		return factory;
	}
	
	public Command getCommand(String path)
	{
		return (Command)map.get(path);
	}
}
