/*
 * Pairs a result string with a ProblemDto ArrayList whose contents stay mutable.
 */
package torvilin.net.opicscripter.firebase.model

import torvilin.net.opicscripter.db.entity.ProblemDto

data class ResProblem (
    val result: String,
    val problem: ArrayList<ProblemDto>
)
