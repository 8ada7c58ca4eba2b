// Run by gmavenplus at generate-sources: Maven keeps artifacts of type "aar" off every class path,
// so each AAR is unpacked under target/aars, its classes.jar (and libs/*.jar) put on the class
// paths; then aapt makes R for the app and every library package, one id numbering, and the
// resource table that Robolectric loads.
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

def all = new LinkedHashSet(project.resolvedArtifacts ?: project.artifacts)
def resDirs = [new File(project.basedir, 'src/main/res')]
def packages = []
all.findAll { it.type == 'aar' }.toList().each { a ->
    def dir = new File(target, "aars/${a.groupId}.${a.artifactId}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) unzip(a.file, dir)
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = handler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jar ->
        def extra = new DefaultArtifact(a.groupId, "${a.artifactId}-${jar.name - '.jar'}", a.version, a.scope, 'jar', null, jarHandler)
        extra.file = jar
        all << extra
    }
    def res = new File(dir, 'res')
    if (a.scope == 'test' || !res.directory) return
    // aapt 10 predates some resource syntax that these libraries use: rewrite a copy
    def fixed = new File(target, "aar-res/${a.groupId}.${a.artifactId}")
    res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def out = new File(fixed, res.toPath().relativize(f.toPath()).toString())
        out.parentFile.mkdirs()
        if (f.name.endsWith('.xml')) {
            out.text = f.getText('UTF-8')
                .replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                .replaceAll(/<attr\s+name="android:lStar"\s*\/>/, '')
                .replaceAll(/\s+android:lStar="[^"]*"/, '')
                .replaceAll(/(?s)<macro\b.*?<\/macro>/, '')
        } else {
            out.bytes = f.bytes
        }
    }
    resDirs << fixed
    def rTxt = new File(dir, 'R.txt')
    if (rTxt.exists() && rTxt.length() > 0) {
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}
project.resolvedArtifacts = all

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', "${project.basedir}/src/main/AndroidManifest.xml",
           '-I', project.properties['android.framework'],
           '-J', gen.path, '-F', project.properties['android.resources'],
           '--extra-packages', packages.unique().join(':')]
resDirs.findAll { it.directory }.each { cmd += ['-S', it.path] }
def proc = cmd.collect { it.toString() }.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(project.basedir, 'stubs').path)
