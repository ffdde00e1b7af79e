/*
 * Builds quiz objects for one content record by loading its script text and quiz rows from the
 * database and cutting the text into per-question blocks. The public GetQuizList stores the
 * content id, then ParsingScript runs GetScript to fill the script fields and script rawid. It
 * then runs the private GetQuizList, which uses that rawid to make one quiz per row. The English,
 * Korean, display and time blocks are matched to quizzes by position, and ParseQuiz extracts each
 * answer and its times. Errors are logged as warnings and swallowed, so callers never see an
 * exception.
 */
package com.torbefen.ajax.writing.sql;

import com.garvetec.bizwork.ajax.writing.sql.SMQuiz_neat;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.garvetec.das.sql.DAS;
import kr.co.garvetec.das.sql.RecordSet;

import org.apache.log4j.Logger;

public class Parsing_neat
{
    static Logger logger = Logger.getLogger(Parsing_neat.class);

    private final String DAS_CONFIG = "EN";

    private String contentsRawID = "";
    /**
     * Filled by GetScript from the last matching row; with no row they keep their earlier values,
     * which are empty strings on a new object.
     */
    private String scripEnglish  = "";
    private String scriptTime    = "";
    private String scriptKorean  = "";
    private String scriptDisplay = "";
    private String flagQuestion = "@==";
    private String flagExample  = "#==";
    private String flagLine     = "\r\n";

    private ArrayList quizList = null;

    /**
     * Script rawid found by GetScript; the quiz query binds it, so GetScript must run before the
     * quiz query.
     */
    private String ct_script_rawid = "";

    /**
     * Runs the whole parse on every call and returns the field, so a later call on the same object
     * replaces the earlier list.
     */
    public ArrayList GetQuizList(String contentsRawID)
    {
        this.contentsRawID = contentsRawID;
        ParsingScript();
        return this.quizList;
    }

    private void GetScript()
    {
        DAS das = null;
        RecordSet rset = null;
        String sql = "";
        try
        {
            das = new DAS(DAS_CONFIG);

            sql += " select sm.* ";
            sql += " from contents_mst cm ";
            sql += " inner join ct_script_link_mst clm on clm.contents_rawid=cm.rawid ";
            sql += " inner join ct_script_mst sm on sm.rawid=clm.ct_script_rawid ";
            sql += " where cm.rawid= ? ";

            LinkedHashMap keyList = new LinkedHashMap();

            keyList.put("SCRIPT_RAWID", this.contentsRawID);

            rset = das.select(sql, keyList);

            // Each row overwrites the fields, so when several scripts are linked the last row
            // returned wins.
            while (rset.next())
            {
                this.scripEnglish  = rset.getString("TEXT_EN");
                this.scriptTime    = rset.getString("TEXT_TIME");
                this.scriptKorean  = rset.getString("TEXT_KR");
                this.scriptDisplay = rset.getString("DISP_EN");
                this.ct_script_rawid = rset.getString("rawid");
            }
        }
        catch (Exception ex)
        {
            logger.warn(ex);
        }
        finally
        {
            if (rset != null) try { rset.close(); } catch (Exception ign) {}
            if (das != null)  try { das.close();  } catch (Exception ign) {}
        }
    }

    private void GetQuizList()
    {
        DAS das = null;
        RecordSet rset = null;
        String sql = "";
        try
        {
            // Created before connecting, so a failed query still leaves an empty list rather than
            // null.
            this.quizList = new ArrayList();

            das = new DAS(DAS_CONFIG);
            int index = 0;

            sql += " select sm.rawid, company_cd, book_cd,chapter_cd from ct_quiz_mst qm ";
            sql += " inner join ct_script_mst sm on sm.rawid=qm.ct_script_rawid and sm.rawid=?  ";

            LinkedHashMap keyList = new LinkedHashMap();
            keyList.put("SCRIPT_RAWID", this.ct_script_rawid);
            rset = das.select(sql, keyList);

            while (rset.next())
            {
                SMQuiz_neat quiz = new SMQuiz_neat();

                // Zero-based in row order; quizzes are later paired with question blocks by this
                // same position.
                quiz.QuizIndex = index++;
                // For example company_cd A, book_cd B1, chapter_cd C2 and rawid 55 give
                // A/A_B1_C2_55.mp3.
                quiz.SoundUrl = rset.getString("company_cd") + "/" + rset.getString("company_cd") + "_"
                        + rset.getString("book_cd") + "_" + rset.getString("chapter_cd") + "_"
                        + rset.getString("rawid") + ".mp3";
                this.quizList.add(quiz);
            }
        }
        catch (Exception ex)
        {
            logger.warn(ex);
        }
        finally
        {
            if (rset != null) try { rset.close(); } catch (Exception ign) {}
            if (das != null)  try { das.close();  } catch (Exception ign) {}
        }
    }

    private void ParsingScript()
    {
        GetScript();
        GetQuizList();
        ArrayList timeList = null;

        String timeStr = "";
        boolean start_flag = false;
        timeList = new ArrayList();

        // Element 0 of each split is the text before the first question marker, which is why the
        // pairing loop starts at 1.
        String[] ens = this.scripEnglish.split(this.flagQuestion);
        String[] krs = this.scriptKorean.split(this.flagQuestion);
        String[] disps = this.scriptDisplay.split(this.flagQuestion);
        // Time lines are read in step with English lines, so time line i belongs to English line
        // i.
        String[] tmline = this.scriptTime.split(this.flagLine);
        String[] enline = this.scripEnglish.split(this.flagLine);

        // Collect the time lines belonging to each question block
        for (int i = 0; i < enline.length; i++)
        {
            try
            {
                // A bare question marker line opens a new block and saves the previous block's
                // times. The new block starts from this line's time only if it has exactly two
                // comma parts with a non-blank second part, e.g. 12,15 qualifies but 12, does not.
                if (enline[i].trim().equals(this.flagQuestion))
                {
                    start_flag = true;

                    if (timeStr.length() > 0)
                    {
                        timeList.add(timeStr);
                    }

                    timeStr = "";

                    if (i < tmline.length && tmline[i] != null)
                    {
                        String[] times = tmline[i].split(",");
                        if (times.length == 2 && times[1].trim().length() >= 1)
                        {
                            timeStr = tmline[i];
                        }
                    }
                }
                else if (start_flag)
                {
                    if (timeStr.length() > 0)
                    {
                        timeStr += this.flagLine;
                    }
                    
                    // An example marker line is copied into the times so ParseQuiz can split on
                    // it. Its own time line follows only when longer than 7 characters, e.g.
                    // 12.5,15.5.
                    if (enline[i].trim().equals(this.flagExample))
                    {
                        if (tmline.length > i && tmline[i].length() > 7)
                        {
                            timeStr += enline[i].replace("!@#$", "") + this.flagLine + tmline[i];
                        }
                        else
                        {
                            timeStr += enline[i].replace("!@#$", "");
                        }                            
                    }
                    else if (tmline.length > i)
                    {
                        timeStr += tmline[i];
                    }
                }
            }
            catch (Exception ex)
            {
                logger.warn(ex);
            }
        }
        // Saves the last block, which has no following marker to trigger the save.
        if (timeStr.length() > 0) timeList.add(timeStr);

        SMQuiz_neat quiz = null;
        for (int i = 1; i < ens.length; i++)
        {
            try
            {
                // Stops once there are more question blocks than quiz rows; the surplus blocks are
                // dropped.
                if (i > this.quizList.size()) return;
                quiz = (SMQuiz_neat) this.quizList.get(i - 1);

                if (i < ens.length) quiz.Quiz = ens[i].replace("!@#$", "");
                if (i < krs.length) quiz.QuizKR = krs[i].replace("!@#$", "");
                // Without a matching display block, the English text is used for display.
                if (i < disps.length) quiz.QuizDisp = disps[i];
                else
                {
                    if (i < ens.length) quiz.QuizDisp = ens[i].replace("!@#$", "");
                }

                // Times are attached only when the time list reached this block; an exception in
                // one block is logged and the next block continues.
                if (timeList.size() >= i) quiz.QuizTime = timeList.get(i - 1).toString();
                ParseQuiz(quiz);
            }
            catch (Exception ex)
            {
                logger.warn(ex);
            }
        }
    }

    private void ParseQuiz(SMQuiz_neat quiz)
    {
        try
        {
            // Only the part after the first example marker is used. A block with nothing after
            // that marker throws at index 1, and the quiz keeps only the fields set before that
            // point.
            String[] arORGD = quiz.Quiz.split(this.flagExample);
            String[] arKR = quiz.QuizKR.split(this.flagExample);
            String[] arTime = quiz.QuizTime.split(this.flagExample);

            quiz.CorrectText = arORGD[1].replace(this.flagLine, "");
            quiz.CorrectTextKR = arKR[1].replace(this.flagLine, "");

            // -1 marks a missing time and stays when the time text has no example part or no
            // comma.
            quiz.CorrectStartTime = "-1";
            quiz.CorrectEndTime = "-1";

            if (arTime.length > 1)
            {
                String qTime = arTime[1];
                String[] times = qTime.split(",");

                if (times.length > 1)
                {
                    // CRLF is removed only for the emptiness test; the stored value keeps it.
                    if (times[0].replace("\r\n", "").length() > 0)
                    {
                        quiz.CorrectStartTime = times[0];
                    }

                    if (times[1].replace("\r\n", "").length() > 0)
                    {
                        quiz.CorrectEndTime = times[1];
                    }
                }
            }
        }
        catch (Exception ex)
        {
            logger.warn(ex);
        }
    }
}
