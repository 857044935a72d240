/*
 * Holds one stored answer as six fields, which QuestionAnswerInfoDao maps one-to-one onto the
 * QUESTION_ANSWER_INFO columns in the same order.
 */
package com.android.travelorange.db;

/** An answer given to a question, kept in the user's database until it is uploaded. */
public class QuestionAnswerInfo {
    /**
     * Null until the row is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private Long questionId;
    private Integer type;
    private Boolean answerResult;
    private String results;
    /**
     * Primitive, so a fresh object starts false, which fits the NOT NULL IS_UPDATE column.
     */
    private boolean isUpdate;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getQuestionId() { return questionId; }
    public void setQuestionId(Long questionId) { this.questionId = questionId; }
    public Integer getType() { return type; }
    public void setType(Integer type) { this.type = type; }
    public Boolean getAnswerResult() { return answerResult; }
    public void setAnswerResult(Boolean answerResult) { this.answerResult = answerResult; }
    public String getResults() { return results; }
    public void setResults(String results) { this.results = results; }
    public boolean getIsUpdate() { return isUpdate; }
    public void setIsUpdate(boolean isUpdate) { this.isUpdate = isUpdate; }
}
