package fr.mitator.v2.data;

/**
 * A study as the review server gives it to a reviewer: its name and its patients with their visits.
 */
public class Study {

	public String name;
	private Patient[] patients;

	public Study(String name, Patient[] patients) {
		this.name = name;
		this.patients = patients;
	}

	public Patient[] getPatients() {
		return patients;
	}
}
