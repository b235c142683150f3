/*
 * Declares one predicate that decides whether a Candidate is accepted.
 */
package unnamed;

public interface CandidateFilter {
    boolean accept(Candidate candidate);
}
