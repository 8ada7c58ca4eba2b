package activity.result.contract

/** Any androidx contract: it turns a result code and intent into the result a callback gets. */
typealias ResultContract = androidx.activity.result.contract.ActivityResultContract<*, *>
