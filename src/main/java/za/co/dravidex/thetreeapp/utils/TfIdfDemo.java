package za.co.dravidex.thetreeapp.utils;

import java.util.Arrays;
import java.util.List;

public class TfIdfDemo {

    /**
     * "ipsum" appears in 2 of 3 documents, so idf = ln(3/2) ≈ 0.405: doc1 gives 3/6 × 0.405 ≈
     * 0.203, doc2 1/6 × 0.405 ≈ 0.068, doc3 0.
     */
    public static void runDemo(String[] args) {
        List<String> doc1 = Arrays.asList("Lorem", "ipsum", "dolor", "ipsum", "sit", "ipsum");
        List<String> doc2 = Arrays.asList("Vituperata", "incorrupte", "at", "ipsum", "pro", "quo");
        List<String> doc3 = Arrays.asList("Has", "persius", "disputationi", "id", "simul");
        List<List<String>> documents = Arrays.asList(doc1, doc2, doc3);

        TfIdfDemo calculator = new TfIdfDemo();
        double tfidf1 = calculator.tfIdf(doc1, documents, "ipsum");
        double tfidf2 = calculator.tfIdf(doc2, documents, "ipsum");
        double tfidf3 = calculator.tfIdf(doc3, documents, "ipsum");
        System.out.println("TF-IDF 1(ipsum) = " + tfidf1);
        System.out.println("TF-IDF 2(ipsum) = " + tfidf2);
        System.out.println("TF-IDF 3(ipsum) = " + tfidf3);
    }

    /**
     * Calculates the inverse document frequency of the given term.
     *
     * @param docs a list of all documents
     * @param term the term to look for
     * @return the log of the number of documents divided by the number of documents containing the term
     */
    public double inverseDocumentFrequency(List<List<String>> docs, String term) {
        final double docsCount = docs.size();
        double c = 0;
        for (List<String> doc : docs) {
            for (String word : doc) {
                // The break counts each document at most once; matching ignores case.
                if (term.equalsIgnoreCase(word)) {
                    c++;
                    break;
                }
            }
        }
        // A term found in no document gives log of infinity, and tf-idf becomes 0 × Infinity =
        // NaN; an empty list gives NaN.
        return Math.log(docsCount / c);
    }

    public double termFrequency(List<String> doc, String term) {
        double result = 0;
        for (String word : doc) {
            if (term.equalsIgnoreCase(word)) result++;
        }
        // An empty document gives 0 / 0 = NaN.
        return result / doc.size();
    }

    public double tfIdf(List<String> doc, List<List<String>> docs, String term) {
        return termFrequency(doc, term) * inverseDocumentFrequency(docs, term);
    }
}
