/*
 * Puts the Android libraries on Maven's class paths. Plain Maven cannot take AARs, and their POMs
 * pin sibling versions that do not resolve together, so the set the code needs is listed, already
 * consistent, in build-tools/android-deps.txt and taken as it is, without a transitive walk:
 * each artifact is resolved through Maven's own resolver, support-library based ones are jetified,
 * each AAR is unpacked under target/aars/<groupId>_<artifactId>/ (classes.jar, res/, R.txt, assets/,
 * libs/), and every jar is added to the model as a system-scoped dependency. Clearing the
 * project's dependency artifacts then makes Maven resolve again for kotlinc, javac, surefire and exec.
 * Runs in generate-sources through gmavenplus (bindings: project, session, log).
 */
import org.apache.maven.model.Dependency
import org.apache.maven.model.Exclusion
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactRequest
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor

import java.util.zip.ZipFile

File base = project.basedir
File aars = new File(project.build.directory, 'aars')
aars.mkdirs()
RepositorySystem system = session.container.lookup(RepositorySystem)

/** Unpacks an archive into a folder, once for each archive (the marker names it). */
def unpack = { File archive, File dir ->
    if (new File(dir, '.done').with { it.exists() && it.text == archive.name }) return
    dir.deleteDir()
    new ZipFile(archive).withCloseable { zip ->
        zip.entries().each { e ->
            File out = new File(dir, e.name)
            if (!out.canonicalPath.startsWith(dir.canonicalPath)) return
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { it << zip.getInputStream(e) }
        }
    }
    new File(dir, '.done').text = archive.name
}

/** Rewrites old android.support references of a library to their androidx classes. */
def jetify = { File input, File output ->
    if (output.exists()) return output
    output.parentFile.mkdirs()
    // Processor.Companion names the nested class in Groovy: read the Kotlin companion field itself
    def companion = Processor.getField('Companion').get(null)
    def processor = companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
            false, false, true, false, false, null)
    processor.transform2([new FileMapping(input, output)] as Set, true, false)
    return output
}

def addJar = { String g, String a, String v, File jar ->
    def d = new Dependency(groupId: g, artifactId: a, version: v, type: 'jar', scope: 'system',
            systemPath: jar.absolutePath)
    d.addExclusion(new Exclusion(groupId: '*', artifactId: '*'))
    project.model.addDependency(d)
}

int count = 0
new File(base, 'build-tools/android-deps.txt').eachLine { line ->
    line = line.trim()
    if (!line || line.startsWith('#')) return
    def (coords, ext, flag) = (line.split(/\s+/) as List) + [null, null]
    def (g, a, v) = coords.split(':')
    def request = new ArtifactRequest(new DefaultArtifact(g, a, ext, v), project.remoteProjectRepositories, null)
    File file = system.resolveArtifact(session.repositorySession, request).artifact.file
    if (flag == 'jetify') file = jetify(file, new File(aars, "jetified/${a}-${v}.${ext}"))
    if (ext == 'aar') {
        File dir = new File(aars, "${g}_${a}")
        unpack(file, dir)
        File classes = new File(dir, 'classes.jar')
        if (classes.exists()) addJar(g, a, v, classes)
        new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each {
            addJar(g, "${a}-${it.name - '.jar'}", v, it)
        }
    } else {
        addJar(g, a, v, file)
    }
    count++
}
project.dependencyArtifacts = null
log.info("Android libraries on the class path: ${count}")
