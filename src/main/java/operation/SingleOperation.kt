package operation

/**
 * Runs one [OperationProcess] and gives its result.
 */
class SingleOperation(private val process: OperationProcess) {
    /**
     * The process runs on the calling thread, and its exceptions reach the caller.
     */
    fun execute(): Operation = process.run()
}

/**
 * Work that [SingleOperation] runs: an OCR recognizer or the OCR-and-PDF process.
 */
interface OperationProcess {
    fun run(): Operation
}
