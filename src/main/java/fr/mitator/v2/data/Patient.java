/*
 * Holds one patient's identifiers, tag array and visits, with the code field serving as its
 * display text through toString.
 */
package fr.mitator.v2.data;

import java.util.Collection;
import java.util.HashMap;

public class Patient {

	public String id;
	public String code;
	public String centerName;
	public String countryCode;
	
	private String [] tags;
	
	private HashMap<Integer, Visit> visits = new HashMap<>();
	
	public void addVisit( Visit visit) {
		// Visits are keyed by id, so adding a second visit with the same id replaces the first,
		// and getVisits returns them in HashMap order, unsorted.
		visits.put(visit.id, visit);
	}
	
	public Visit getVisit( Integer visitId) {
		return visits.get(visitId);
	}

	public void setTags( String [] tags) {
		this.tags = tags;
	}
	
	public String [] getTags() {
		return tags;
	}
	
	public Visit [] getVisits() {
		Collection<Visit> v = visits.values();
		Visit [] visits = new Visit[v.size()];
		visits = v.toArray(visits);
		return visits;
	}
	
	@Override
	public String toString() {
		return this.code;
	}
}
