#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied into target/aars and links the Android resources.

Run by exec-maven-plugin in generate-sources, with the build directory as its argument:
- each AAR's classes.jar (and libs/*.jar) is unzipped into target/classes (test AARs into
  target/test-classes), keeping META-INF/*.kotlin_module so that Kotlin finds extension functions;
- each AAR's res is copied and mended where Debian's aapt (Android 10) can't read it;
- aapt makes the R classes for this project's packages and every AAR's package, and the
  resources apk that Robolectric reads through com/android/tools/test_config.properties.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

# Every package that the code imports R from.
PACKAGES = [
    "io.gallero.sdk", "res", "io.gallero.sdk.flutter", "io.gallero.sdk.ui.base", "io.gallero.sdk.ui.barcode",
    "io.gallero.sdk.barcode", "io.gallero.sdk.ui.docdetector", "io.gallero.sdk.ui.mrz", "io.gallero.sdk.ui.ehic",
    "io.gallero.sdk.ui.genericdocument", "io.gallero.sdk.ui.generictext", "io.gallero.sdk.ui.licenseplate",
    "io.gallero.sdk.ui.mc", "io.gallero.sdk.ui.check", "io.gallero.sdk.ui.vin",
]


def unzip_classes(aar, into, classes_dir):
    with zipfile.ZipFile(aar) as z:
        z.extractall(into)
    jars = [os.path.join(into, "classes.jar")]
    libs = os.path.join(into, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if not os.path.exists(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for name in z.namelist():
                if name.startswith("META-INF/") and not name.endswith(".kotlin_module"):
                    continue
                z.extract(name, classes_dir)


def mend_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    def styleable(match):
        seen = set()

        def attr(tag):
            name = re.search(r'name="([^"]+)"', tag.group(0)).group(1)
            repeated = name in seen
            seen.add(name)
            if repeated and tag.group(0).endswith("/>"):
                return ""
            if name.startswith("android:"):
                return re.sub(r'\s+format="[^"]*"', "", tag.group(0))
            return tag.group(0)

        return re.sub(r"<attr\b[^>]*>", attr, match.group(0))

    return re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)


def copy_res(src, dst):
    for root, _, files in os.walk(src):
        folder = os.path.basename(root)
        for f in files:
            target = os.path.join(dst, os.path.relpath(root, src), f)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            path = os.path.join(root, f)
            if not f.endswith(".xml"):
                shutil.copy(path, target)
                continue
            text = open(path, encoding="utf-8").read()
            if folder.startswith("values"):
                text = mend_values(text)
            elif folder.startswith("layout"):
                text = text.replace('"@id/', '"@+id/')
            open(target, "w", encoding="utf-8").write(text)


def main():
    target = os.path.abspath(sys.argv[1])
    basedir = os.path.dirname(target)
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    unpacked = os.path.join(target, "aar-unpacked")
    shutil.rmtree(unpacked, ignore_errors=True)
    res_dirs, packages = [], list(PACKAGES)
    for kind, out in (("main", classes), ("test", test_classes)):
        folder = os.path.join(target, "aars", kind)
        if not os.path.isdir(folder):
            continue
        for aar in sorted(os.listdir(folder)):
            into = os.path.join(unpacked, kind, aar[:-4])
            unzip_classes(os.path.join(folder, aar), into, out)
            manifest = open(os.path.join(into, "AndroidManifest.xml"), encoding="utf-8").read()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            if package not in packages:
                packages.append(package)
            res = os.path.join(into, "res")
            if os.path.isdir(res) and os.listdir(res):
                mended = os.path.join(unpacked, "res", aar[:-4])
                copy_res(res, mended)
                res_dirs.append(mended)

    manifest = os.path.join(basedir, "src", "main", "AndroidManifest.xml")
    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest]
    own_res = os.path.join(basedir, "src", "main", "res")
    if os.path.isdir(own_res):
        cmd += ["-S", own_res]
    for res in res_dirs:
        cmd += ["-S", res]
    # aapt takes one assets folder: the app's assets, and the tests' beside them (the apk is read by
    # Robolectric only).
    assets = os.path.join(target, "assets")
    shutil.rmtree(assets, ignore_errors=True)
    for kind in ("main", "test"):
        own_assets = os.path.join(basedir, "src", kind, "assets")
        if os.path.isdir(own_assets):
            shutil.copytree(own_assets, assets, dirs_exist_ok=True)
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", r_dir, "--extra-packages", ":".join(p for p in packages if p != "io.gallero.sdk"),
            "-F", apk]
    subprocess.run(cmd, check=True)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write(f"android_merged_manifest={manifest}\n")
        f.write(f"android_resource_apk={apk}\n")
        f.write("android_custom_package=io.gallero.sdk\n")


main()
