package fr.mitator.v2.data;

import com.google.gson.JsonObject;

/**
 * Data holder for one review. data holds the form content as JSON.
 */
public class Review {
    public Integer id;
    public Integer visitId;
    public Integer userId;
	public String studyName;

    public boolean validated;
    public boolean adjudication;
    public boolean local;

    public JsonObject data;
    public String[] files; // keys of the files uploaded to the review

}
